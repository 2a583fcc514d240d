/*
 * Parses and writes BrataviaNextPayload with Moshi's streaming API, mapping the JSON key "payload"
 * to the verification property. The type field is required: fromJson fails on an explicit null and
 * also when the key never appears, while the payload may be absent or null. toJson writes both
 * keys even when the payload is null.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.types.BrataviaNextType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class BrataviaNextPayloadJsonAdapter(
        moshi: Moshi
) : JsonAdapter<BrataviaNextPayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "type",
            "payload"
    )

    private val brataviaNextTypeAdapter: JsonAdapter<BrataviaNextType> = moshi.adapter(
        BrataviaNextType::class.java,
        emptySet(),
        "type"
    )

    private val nullableBrataviaNextVerificationPayloadAdapter:
        JsonAdapter<BrataviaNextVerificationPayload?> = moshi.adapter(
        BrataviaNextVerificationPayload::class.java,
        emptySet(),
        "verification"
    )

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("BrataviaNextPayload").append(')')
    }

    override fun fromJson(reader: JsonReader): BrataviaNextPayload {
        var type: BrataviaNextType? = null
        var payload: BrataviaNextVerificationPayload? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A present but null type, as in {"type": null}, throws here with the property
                    // and JSON names before the object is finished.
                    type = brataviaNextTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "type",
                        "type",
                        reader
                    )
                }
                1 -> {
                    payload = nullableBrataviaNextVerificationPayloadAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unrecognised keys are skipped along with their values, so extra keys in the
                    // object do not stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return BrataviaNextPayload(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                verification = payload
        )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaNextPayload?) {
        // Null values are rejected, so callers that need null output must wrap this adapter with
        // nullSafe.
        if (null == value) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("type")
        brataviaNextTypeAdapter.toJson(writer, value.type)
        writer.name("payload")
        nullableBrataviaNextVerificationPayloadAdapter.toJson(writer, value.verification)
        writer.endObject()
    }
}
