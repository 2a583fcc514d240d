/*
 * Request body holding a single required, non-null consent string.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class PhotoIDConsentRequest(val consent: String)
