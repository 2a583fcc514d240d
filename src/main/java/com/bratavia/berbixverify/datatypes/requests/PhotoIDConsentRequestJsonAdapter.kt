/*
 * Converts PhotoIDConsentRequest to and from a JSON object whose single key "consent" must hold a
 * non-null string.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class PhotoIDConsentRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PhotoIDConsentRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("consent")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "consent")

    override fun toString(): String {
        return "GeneratedJsonAdapter(PhotoIDConsentRequest)"
    }

    /**
     * There are two ways to fail. An explicit null for consent throws at once. An absent key is
     * caught only after endObject and is reported as a missing property. For example,
     * {"consent":null} and {} both fail, and {"consent":"yes","x":1} yields "yes".
     */
    override fun fromJson(reader: JsonReader): PhotoIDConsentRequest {
        var consent: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    consent = this.stringAdapter.fromJson(reader)
                    if (consent == null) {
                        throw Util.unexpectedNull("consent", "consent", reader)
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
        return PhotoIDConsentRequest(
            consent = consent ?:
                    throw Util.missingProperty("consent", "consent", reader)
        )
    }

    /**
     * Exactly one key is written. A null request is rejected here, so callers that may pass null
     * must wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: PhotoIDConsentRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("consent")
        this.stringAdapter.toJson(writer, value.consent)
        writer.endObject()
    }
}
