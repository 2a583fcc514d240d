/*
 * Back-side document kinds that Moshi maps to their JSON names.
 */
package com.bratavia.berbixverify.types

import com.squareup.moshi.Json

enum class BrataviaBackType {
    @Json(name = "unknown")
    UNKNOWN,
    @Json(name = "pdf417")
    PDF417
}
