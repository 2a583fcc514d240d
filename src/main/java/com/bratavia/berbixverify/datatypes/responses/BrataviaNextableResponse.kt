/*
 * Base JSON response type that carries one optional, mutable payload under the key "next".
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BrataviaNextableResponse(@property:Json(name = "next") open var next: BrataviaNextPayload? = null)
