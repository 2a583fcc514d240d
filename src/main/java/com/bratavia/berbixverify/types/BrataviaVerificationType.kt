/*
 * Verification kinds, each holding the string that is also its Moshi JSON name, so a parsed value
 * and a looked-up value agree.
 */
package com.bratavia.berbixverify.types

import com.squareup.moshi.Json

enum class BrataviaVerificationType(val type: String) {
    @Json(name = "email")
    EMAIL("email"),
    @Json(name = "phone")
    PHONE("phone"),
    @Json(name = "idscan")
    IDSCAN("idscan"),
    @Json(name = "photoid")
    PHOTOID("photoid"),
    @Json(name = "details")
    DETAILS("details"),
    @Json(name = "address")
    ADDRESS("address");

    companion object {
        /**
         * The search is case-sensitive and linear, so "EMAIL" returns null because only the
         * lowercase string matches.
         */
        fun getType(type: String): BrataviaVerificationType? {
            for (v in values()) {
                if (v.type == type) {
                    return v
                }
            }
            return null
        }
    }
}
