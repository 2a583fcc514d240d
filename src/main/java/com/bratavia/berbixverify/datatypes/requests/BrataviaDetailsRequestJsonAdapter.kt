/*
 * Converts BrataviaDetailsRequest to and from a JSON object with snake_case keys. fromJson walks
 * the object key by key, and the index that selectName returns picks which local variable gets the
 * value. Keys that are absent or unknown leave their field null, so every input object yields a
 * request. For example, {"given_name":"A","extra":1} gives givenName "A" with the other four
 * fields null.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrataviaDetailsRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BrataviaDetailsRequest>() {

    /**
     * The position of each key here is the index that fromJson's when branches test, so both must
     * keep the same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "given_name",
            "middle_name",
            "family_name",
            "date_of_birth",
            "expiry_date"
        )

    /**
     * This one nullable String adapter serves all five fields, even though its label names only
     * givenName.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "givenName"
        )

    override fun toString(): String = "GeneratedJsonAdapter(BrataviaDetailsRequest)"

    override fun fromJson(reader: JsonReader): BrataviaDetailsRequest {
        reader.beginObject()
        var givenName: String? = null
        var middleName: String? = null
        var familyName: String? = null
        var dateOfBirth: String? = null
        var expiryDate: String? = null
        while (reader.hasNext()) {
            // selectName returns the matching key's index in options, or -1 when the key is not
            // listed.
            when (reader.selectName(options)) {
                0 -> {
                    givenName = nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    middleName = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    familyName = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    dateOfBirth = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    expiryDate = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // An unknown key and its value are skipped together so that the reader stays
                    // aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that appears twice keeps its last value, because each branch overwrites the
        // variable.
        return BrataviaDetailsRequest(
            givenName,
            middleName,
            familyName,
            dateOfBirth,
            expiryDate
        )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaDetailsRequest?) {
        if (value == null) {
            // Callers that need to write null must wrap the adapter with nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("given_name")
        // Null properties go through the nullable adapter; whether their keys appear in the output
        // depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.givenName)
        writer.name("middle_name")
        nullableStringAdapter.toJson(writer, value.middleName)
        writer.name("family_name")
        nullableStringAdapter.toJson(writer, value.familyName)
        writer.name("date_of_birth")
        nullableStringAdapter.toJson(writer, value.dateOfBirth)
        writer.name("expiry_date")
        nullableStringAdapter.toJson(writer, value.expiryDate)
        writer.endObject()
    }
}
