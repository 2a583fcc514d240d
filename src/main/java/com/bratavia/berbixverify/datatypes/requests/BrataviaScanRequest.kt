package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonClass

/**
 *  BrataviaScanRequest carries a scanned payload.
 *  @param payload The raw string contents of the scan.
 *  @param fallback Optional fallback flag.
 */
@JsonClass(generateAdapter = true)
internal data class BrataviaScanRequest(val payload: String?, val fallback: Boolean?)
