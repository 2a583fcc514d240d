/*
 * Batches logged events with a cause and a client timestamp, none of which may be null; clientTime
 * is sent as client_time.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.bratavia.berbixverify.BrataviaEventLogger.BrataviaEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class BrataviaEventRequest(
    val events: List<BrataviaEvent>,
    val cause: String,
    @Json(name = "client_time") val clientTime: Long
)
