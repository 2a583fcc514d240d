/*
 * ID document kinds, each holding the same string as its Moshi JSON name.
 */
package com.bratavia.berbixverify.types

import com.squareup.moshi.Json

enum class BrataviaIDType(val type: String) {
    @Json(name = "card")
    CARD("card"),
    @Json(name = "passport")
    PASSPORT("passport"),
    @Json(name = "card_or_passport")
    BOTH("card_or_passport");

    companion object {
        /**
         * Only an exact match counts, so "card_or_passport" gives BOTH and any unmatched string
         * gives null.
         */
        fun getType(type: String): BrataviaIDType? {
            for (v in values()) {
                if (v.type == type) {
                    return v
                }
            }
            return null
        }
    }
}
