/*
 * Models a session reply from the server; every field is nullable, so a key missing from the JSON
 * leaves that field null.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi reads and writes this class through BrataviaSessionResponseJsonAdapter.
 */
@JsonClass(generateAdapter = true)
internal data class BrataviaSessionResponse(
    @Json(name = "next") override var next: BrataviaNextPayload?,
    val token: String?,
    val directive: DirectiveResponse?,
    @Json(name = "session_type") val sessionType: SessionType?,
    val id: Long?,
    @Json(name = "v1_theme") val theme: V1Theme?,
): BrataviaNextableResponse()
