/*
 * Models the server's photo-ID status response, which a Moshi-generated adapter parses from the
 * snake_case keys given in the Json annotations. Most properties are non-null, so JSON that lacks
 * any of them fails to parse. Only next, livenessChallenge and resolutions may be null, and next
 * stays mutable because it overrides a property of BrataviaNextableResponse.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.types.BrataviaBackType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class BrataviaPhotoIDResponse(
    @Json(name = "next")
    override var next: BrataviaNextPayload?,

    val id: Long,

    @Json(name = "front_status")
    val frontStatus: Int,

    @Json(name = "back_status")
    val backStatus: Int,

    @Json(name = "selfie_status")
    val selfieStatus: Int,

    @Json(name = "liveness_status")
    val livenessStatus: Int,

    val status: Int,

    @Json(name = "id_collection_type")
    val idCollectionType: String,

    @Json(name = "back_format")
    val backFormat: BrataviaBackType,

    @Json(name = "liveness_challenge")
    val livenessChallenge: String?,

    @Json(name = "selfie_consent")
    val selfieConsent: String,

    @Json(name = "skip_scanner")
    val skipScanner: Boolean,

    val resolutions: BrataviaResolutions?
) : BrataviaNextableResponse()
