/*
 * Front-side document kinds that Moshi maps to their JSON names.
 */
package com.bratavia.berbixverify.types

import com.squareup.moshi.Json

enum class BrataviaFrontType {
    @Json(name = "card")
    CARD,
    @Json(name = "passport")
    PASSPORT
}
