/*
 * Converts between JSON objects and BrataviaDetailsNextPayload by hand with Moshi's streaming
 * reader and writer. Keys are matched against a fixed option list. The three name fields go
 * through a shared nullable string adapter, and both dates go through one adapter looked up with
 * the BrataviaDate qualifier. Reading tolerates missing and unknown keys, while writing always
 * emits all five keys.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.adapters.BrataviaDate
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.Date
import kotlin.collections.emptySet

class BrataviaDetailsNextPayloadJsonAdapter(
        moshi: Moshi
) : JsonAdapter<BrataviaDetailsNextPayload>() {
    /**
     * Positions in this list are the indices selectName returns in fromJson, so reordering it
     * would shift every branch there.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "given_name",
            "middle_name",
            "family_name",
            "date_of_birth",
            "expiry_date"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java,
            emptySet(), "givenName"
    )

    /**
     * The qualifier annotation sits on this backing field, and getFieldJsonQualifierAnnotations
     * reads it back by the field name given as a string. Moshi then returns the adapter registered
     * for BrataviaDate dates rather than a plain Date adapter. Renaming the property without
     * changing the string would lose the qualifier.
     */
    @field:BrataviaDate
    private val nullableDateAtBrataviaDateAdapter: JsonAdapter<Date?> =
            moshi.adapter<Date?>(
                    Date::class.java,
                    Types.getFieldJsonQualifierAnnotations(
                            javaClass,
                            "nullableDateAtBrataviaDateAdapter"
                    ),
                    "dateOfBirth"
            )

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("BrataviaDetailsNextPayload")
                .append(')')
    }

    override fun fromJson(reader: JsonReader): BrataviaDetailsNextPayload {
        var givenName: String? = null
        var middleName: String? = null
        var familyName: String? = null
        var dateOfBirth: Date? = null
        var expiryDate: Date? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice overwrites the earlier value, and an explicit JSON null leaves the
            // field null just like an absent key.
            when (reader.selectName(options)) {
                0 -> givenName = nullableStringAdapter.fromJson(reader)
                1 -> middleName = nullableStringAdapter.fromJson(reader)
                2 -> familyName = nullableStringAdapter.fromJson(reader)
                3 -> dateOfBirth = nullableDateAtBrataviaDateAdapter.fromJson(reader)
                4 -> expiryDate = nullableDateAtBrataviaDateAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys, such as an extra "address" field, are skipped together with
                    // their whole value, nested or not.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BrataviaDetailsNextPayload(
                givenName = givenName,
                middleName = middleName,
                familyName = familyName,
                dateOfBirth = dateOfBirth,
                expiryDate = expiryDate
        )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaDetailsNextPayload?) {
        if (null == value) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("given_name")
        nullableStringAdapter.toJson(writer, value.givenName)
        writer.name("middle_name")
        nullableStringAdapter.toJson(writer, value.middleName)
        writer.name("family_name")
        nullableStringAdapter.toJson(writer, value.familyName)
        writer.name("date_of_birth")
        nullableDateAtBrataviaDateAdapter.toJson(writer, value.dateOfBirth)
        writer.name("expiry_date")
        nullableDateAtBrataviaDateAdapter.toJson(writer, value.expiryDate)
        writer.endObject()
    }
}
