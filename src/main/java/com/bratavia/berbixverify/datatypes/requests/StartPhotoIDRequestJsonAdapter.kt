/*
 * Converts StartPhotoIDRequest to and from a JSON object whose one key "id_type" maps to the
 * Kotlin property idType and must be a non-null string.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StartPhotoIDRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StartPhotoIDRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id_type")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "idType")

    override fun toString(): String {
        return "GeneratedJsonAdapter(StartPhotoIDRequest)"
    }

    /**
     * For example, {"id_type":null} fails at unexpectedNull, {} fails at missingProperty after
     * endObject, and {"id_type":"passport","x":[1]} skips x and yields idType "passport".
     */
    override fun fromJson(reader: JsonReader): StartPhotoIDRequest {
        var idType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    idType = this.stringAdapter.fromJson(reader)
                    if (idType == null) {
                        // The error receives the Kotlin property name first and the JSON key
                        // second.
                        throw Util.unexpectedNull("idType", "id_type", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return StartPhotoIDRequest(
            idType = idType ?:
                    throw Util.missingProperty("idType", "id_type", reader)
        )
    }

    /**
     * Output always uses the JSON name id_type, the same key that fromJson accepts.
     */
    override fun toJson(writer: JsonWriter, value: StartPhotoIDRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id_type")
        this.stringAdapter.toJson(writer, value.idType)
        writer.endObject()
    }
}
