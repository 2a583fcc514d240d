/*
 * Next-step kinds, each holding the string that is also its Moshi JSON name.
 */
package com.bratavia.berbixverify.types

import com.squareup.moshi.Json

enum class BrataviaNextType(val type: String) {
    @Json(name = "intro")
    INTRO("intro"),
    @Json(name = "outro")
    OUTRO("outro"),
    @Json(name = "verification")
    VERIFICATION("verification"),
    @Json(name = "done")
    DONE("done"),
    @Json(name = "unknown")
    UNKNOWN("unknown");

    companion object {
        /**
         * Searches all values in order and is case-sensitive, so an unmatched string such as
         * "Intro" returns null rather than UNKNOWN.
         */
        fun getType(type: String): BrataviaNextType? {
            for (v in values()) {
                if (v.type == type) {
                    return v
                }
            }
            return null
        }
    }
}
