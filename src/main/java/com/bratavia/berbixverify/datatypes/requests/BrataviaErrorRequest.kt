/*
 * Carries an error message with its platform and version, all nullable.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaErrorRequest(
    val error: String?,
    val platform: String?,
    val version: String?
)
