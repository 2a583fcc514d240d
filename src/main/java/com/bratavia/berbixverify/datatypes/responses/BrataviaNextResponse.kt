/*
 * Top-level reply holding an optional next step, which overrides the parent's mutable next
 * property, plus an optional token.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextResponse(
    @Json(name = "next") override var next: BrataviaNextPayload?,
    val token: String?
) : BrataviaNextableResponse()
