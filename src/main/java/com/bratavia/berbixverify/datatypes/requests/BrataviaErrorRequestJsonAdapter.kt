/*
 * Serializes BrataviaErrorRequest as a JSON object with the keys error, platform and version, and
 * reads it back. Parsing never fails on absent keys: those fields stay null, and unknown keys are
 * skipped. For example, {"platform":"android"} yields error null, platform "android" and version
 * null.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrataviaErrorRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BrataviaErrorRequest>() {

    /**
     * The order of these keys fixes the indexes 0 to 2 that fromJson matches on.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "error",
            "platform",
            "version"
        )

    /**
     * The single nullable String adapter is shared by all three fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "error"
        )

    override fun toString(): String = "GeneratedJsonAdapter(BrataviaErrorRequest)"

    override fun fromJson(reader: JsonReader): BrataviaErrorRequest {
        reader.beginObject()
        var error: String? = null
        var platform: String? = null
        var version: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    error = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    platform = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    version = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Skipping both the name and the value keeps the reader positioned at the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No field is required, so the constructor is called with whatever was read, including
        // nulls.
        return BrataviaErrorRequest(
            error,
            platform,
            version
        )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaErrorRequest?) {
        if (value == null) {
            // A null request cannot be written directly; nullSafe() must wrap the adapter first.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        nullableStringAdapter.toJson(writer, value.error)
        writer.name("platform")
        nullableStringAdapter.toJson(writer, value.platform)
        writer.name("version")
        nullableStringAdapter.toJson(writer, value.version)
        writer.endObject()
    }
}
