/*
 * Converts BrataviaEventRequest to and from JSON, where all three properties are required and
 * non-null. fromJson fails in two ways. An explicit JSON null throws unexpectedNull at once, while
 * a key that never appears throws missingProperty after endObject. For example,
 * {"events":[],"cause":"x"} reads to the end and then throws missingProperty for clientTime.
 * toJson writes every property, and the event list is encoded by Moshi's adapter for
 * List<BrataviaEvent>.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.bratavia.berbixverify.BrataviaEventLogger.BrataviaEvent
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class BrataviaEventRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BrataviaEventRequest>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "events",
            "cause",
            "client_time"
        )

    /**
     * The parameterized List type makes Moshi resolve an element adapter for BrataviaEvent, so the
     * Moshi instance must be able to provide one.
     */
    private val listOfBrataviaEventAdapter: JsonAdapter<List<BrataviaEvent>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                BrataviaEvent::class.java
            ),
            emptySet(),
            "events"
        )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "cause"
        )

    /**
     * The adapter works with boxed Long values, so clientTime can stay nullable until it is
     * validated after the loop.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "clientTime"
        )

    override fun toString(): String = "GeneratedJsonAdapter(BrataviaEventRequest)"

    override fun fromJson(reader: JsonReader): BrataviaEventRequest {
        reader.beginObject()
        var events: List<BrataviaEvent>? = null
        var cause: String? = null
        var clientTime: Long? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    events = listOfBrataviaEventAdapter.fromJson(reader)
                    // A present but null value is rejected here and named by both its property
                    // name and its JSON key.
                    if (events == null) {
                        throw Util.unexpectedNull("events", "events", reader)
                    }
                }
                1 -> {
                    cause = stringAdapter.fromJson(reader)
                    if (cause == null) {
                        throw Util.unexpectedNull("cause", "cause", reader)
                    }
                }
                2 -> {
                    clientTime = longAdapter.fromJson(reader)
                    // For example, {"client_time":null} throws unexpectedNull here before any
                    // later keys are read.
                    if (clientTime == null) {
                        throw Util.unexpectedNull("clientTime", "client_time", reader)
                    }
                }
                -1 -> {
                    // Unknown keys are skipped and never cause a failure.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The fields are still null only when their key never appeared, because explicit nulls
        // have already thrown inside the loop.
        if (events == null) {
            throw Util.missingProperty("events", "events", reader)
        }
        if (cause == null) {
            throw Util.missingProperty("cause", "cause", reader)
        }
        if (clientTime == null) {
            throw Util.missingProperty("clientTime", "client_time", reader)
        }
        return BrataviaEventRequest(
            events,
            cause,
            clientTime
        )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaEventRequest?) {
        // Callers that need to write null must wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("events")
        listOfBrataviaEventAdapter.toJson(writer, value.events)
        writer.name("cause")
        stringAdapter.toJson(writer, value.cause)
        writer.name("client_time")
        // clientTime is a non-null Long, so this always writes a JSON number.
        longAdapter.toJson(writer, value.clientTime)
        writer.endObject()
    }
}
