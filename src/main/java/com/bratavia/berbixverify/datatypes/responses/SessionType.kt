/*
 * Lists session kinds; @Json maps each constant to the exact string used in JSON.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.Json

internal enum class SessionType {
    @Json(name = "shimmed-v0") SHIMMED_V0,
    @Json(name = "v0") V0,
    @Json(name = "unknown") UNKNOWN,
}
