/*
 * Converts BrataviaScanRequest to and from a JSON object with the keys "payload" and "fallback".
 * Each value goes through a nullable delegate adapter that is taken from the Moshi instance at
 * construction, so neither key is required.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class BrataviaScanRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BrataviaScanRequest>() {
    /**
     * The order of the names sets the indices that selectName returns: 0 for payload, 1 for
     * fallback and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("payload", "fallback")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "payload")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "fallback")

    override fun toString(): String {
        return "GeneratedJsonAdapter(BrataviaScanRequest)"
    }

    /**
     * A missing key and an explicit JSON null both leave a field null, and a repeated key keeps
     * its last value. For example, {"payload":"x","extra":1} skips extra and yields payload "x"
     * with fallback null.
     */
    override fun fromJson(reader: JsonReader): BrataviaScanRequest {
        var payload: String? = null
        var fallback: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> payload = this.nullableStringAdapter.fromJson(reader)
                1 -> fallback = this.nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BrataviaScanRequest(
            payload = payload,
            fallback = fallback
        )
    }

    /**
     * Both keys are written every time, even when their values are null.
     */
    override fun toJson(writer: JsonWriter, value: BrataviaScanRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("payload")
        this.nullableStringAdapter.toJson(writer, value.payload)
        writer.name("fallback")
        this.nullableBooleanAdapter.toJson(writer, value.fallback)
        writer.endObject()
    }
}
