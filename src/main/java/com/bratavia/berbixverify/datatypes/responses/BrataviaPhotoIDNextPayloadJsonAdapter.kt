/*
 * Converts BrataviaPhotoIDNextPayload to and from JSON through Moshi's streaming JsonReader and
 * JsonWriter. The options table fixes the JSON key names and their index order. fromJson maps each
 * matched index to a field through delegate adapters that are obtained from the Moshi instance at
 * construction, and toJson writes the same keys in the same order. One boolean adapter serves all
 * three boolean fields.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.types.BrataviaIDType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrataviaPhotoIDNextPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BrataviaPhotoIDNextPayload>() {

    /**
     * The positions here are the values selectName returns, so the branches in fromJson must
     * follow this order. For example, "has_phone" is index 3 and sets hasPhone.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id_types",
        "selfie_match",
        "barcode_timeout",
        "has_phone",
        "seeded_phone",
        "liveness_check",
        "resolutions"
    )

    private val nullableBrataviaIDTypeAdapter: JsonAdapter<BrataviaIDType?> =
        moshi.adapter(
            BrataviaIDType::class.java,
            emptySet(), "idTypes"
        )

    /**
     * Shared by selfie_match, has_phone and liveness_check. javaObjectType requests the boxed
     * Boolean type so that a null value can be held.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(), "selfieMatch"
        )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(
            Int::class.javaObjectType,
            emptySet(), "barcodeTimeout"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(), "seededPhone"
        )

    private val nullableBrataviaResolutionsAdapter: JsonAdapter<BrataviaResolutions?> =
        moshi.adapter(
            BrataviaResolutions::class.java,
            emptySet(), "resolutions"
        )

    /**
     * Serves only as a readable label when debugging and plays no part in conversion.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(BrataviaPhotoIDNextPayload)"
    }

    override fun fromJson(reader: JsonReader): BrataviaPhotoIDNextPayload {
        // Each field starts as null, so a key that is missing from the JSON leaves its property
        // null instead of causing an error.
        var idTypes: BrataviaIDType? = null
        var selfieMatch: Boolean? = null
        var barcodeTimeout: Int? = null
        var hasPhone: Boolean? = null
        var seededPhone: String? = null
        var livenessCheck: Boolean? = null
        var resolutions: BrataviaResolutions? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // When a key appears twice, the later value overwrites the earlier one, because each
            // branch simply reassigns its variable.
            when (reader.selectName(options)) {
                0 -> {
                    idTypes =
                        nullableBrataviaIDTypeAdapter.fromJson(reader)
                }
                1 -> {
                    selfieMatch =
                        nullableBooleanAdapter.fromJson(reader)
                }
                2 -> {
                    barcodeTimeout =
                        nullableIntAdapter.fromJson(reader)
                }
                3 -> {
                    hasPhone =
                        nullableBooleanAdapter.fromJson(reader)
                }
                4 -> {
                    seededPhone =
                        nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    livenessCheck =
                        nullableBooleanAdapter.fromJson(reader)
                }
                6 -> {
                    resolutions =
                        nullableBrataviaResolutionsAdapter.fromJson(reader)
                }
                -1 -> {
                    // For a name not in options, selectName returns -1 without consuming it. The
                    // name is therefore skipped first and then its whole value, which leaves the
                    // reader at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The payload is built only after the whole object has been read, so the order of keys in
        // the JSON does not matter.
        return BrataviaPhotoIDNextPayload(
            idTypes = idTypes,
            selfieMatch = selfieMatch,
            barcodeTimeout = barcodeTimeout,
            hasPhone = hasPhone,
            seededPhone = seededPhone,
            livenessCheck = livenessCheck,
            resolutions = resolutions
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: BrataviaPhotoIDNextPayload?
    ) {
        // Only a non-null payload is handled here, and a null one raises an exception. Wrapping
        // this adapter with nullSafe() deals with null before it reaches this point.
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Each call names all seven keys in the order of options, including those whose field is
        // null. How a null then appears in the output is left to the writer and the delegate
        // adapters.
        writer.beginObject()
        writer.name("id_types")
        nullableBrataviaIDTypeAdapter.toJson(
            writer,
            value.idTypes
        )
        writer.name("selfie_match")
        nullableBooleanAdapter.toJson(
            writer,
            value.selfieMatch
        )
        writer.name("barcode_timeout")
        nullableIntAdapter.toJson(
            writer,
            value.barcodeTimeout
        )
        writer.name("has_phone")
        nullableBooleanAdapter.toJson(
            writer,
            value.hasPhone
        )
        writer.name("seeded_phone")
        nullableStringAdapter.toJson(
            writer,
            value.seededPhone
        )
        writer.name("liveness_check")
        nullableBooleanAdapter.toJson(
            writer,
            value.livenessCheck
        )
        writer.name("resolutions")
        // The nested object is handed in full to the resolutions adapter, which writes its own
        // fields.
        nullableBrataviaResolutionsAdapter.toJson(
            writer,
            value.resolutions
        )
        writer.endObject()
    }
}
