package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *  SessionCreationRequest is used for creating a session.
 *  @param clientToken the client token value.
 *  @param mode the client mode, "android" by default.
 *  @param direct the direct flag, true by default.
 */
@JsonClass(generateAdapter = true)
internal data class SessionCreationRequest(
    @Json(name = "client_token") val clientToken: String?,
    val mode: String = "android",
    val direct: Boolean = true
)
