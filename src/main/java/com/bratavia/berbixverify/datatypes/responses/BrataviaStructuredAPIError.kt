/*
 * Describes an API error with a required numeric code and optional readable and error texts.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class BrataviaStructuredAPIError(
    val code: Int,
    val readable: String?,
    val error: String?,
): BrataviaAPIError()
