package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 *  StartPhotoIDRequest is used for starting the photo ID flow.
 *  @param idType the type of ID the customer desires to use for the photo ID flow.
 */
@JsonClass(generateAdapter = true)
class StartPhotoIDRequest(@Json(name = "id_type") val idType: String)
