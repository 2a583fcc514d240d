/*
 * Converts Messages to and from a JSON object whose keys are the snake_case names of its nineteen
 * string properties. Reading collects each value into a local variable by matching the key's
 * position in the options table, skips keys it does not know, and builds the object once the
 * closing brace is consumed. Writing emits all nineteen keys in a fixed order, each value going
 * through one shared String adapter taken from the Moshi instance passed to the constructor. The
 * order of names in options must match the index branches in fromJson, and the names written in
 * toJson must be kept in step with both.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MessagesJsonAdapter(moshi: Moshi) : JsonAdapter<Messages>() {
    /**
     * selectName returns the position of a matched name in this table, for example "focus" gives 3
     * and "turn_more" gives 18, so inserting a name here shifts every later index used in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "no_camera_permissions_android",
            "constraints_not_met",
            "too_far",
            "focus",
            "move_card",
            "just_a_moment",
            "loading",
            "file_processing_fail",
            "clearer_photo",
            "dont_tilt",
            "dont_turn",
            "move_closer",
            "multiple_faces",
            "no_face",
            "out_of_circle",
            "switch_direction",
            "take_photo",
            "turn_less",
            "turn_more"
    )

    /**
     * One adapter serves every property because they all share the String type, even though only
     * noCameraPermissions is passed as the name.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(
            String::class.java,
            emptySet(), "noCameraPermissions")

    /**
     * The capacity of 30 equals the length of the result: 21 characters for the prefix and opening
     * parenthesis, 8 for the class name and 1 for the closing one.
     */
    override fun toString(): String {
        return StringBuilder(30).apply {
            append("GeneratedJsonAdapter(").append("Messages").append(')')
        }.toString()
    }

    /**
     * Every field starts as null, so a key missing from the JSON yields a null property, and a key
     * given twice keeps the last value read because each branch simply overwrites its variable.
     */
    override fun fromJson(reader: JsonReader): Messages {
        var noCameraPermissions: String? = null
        var constraintsNotMet: String? = null
        var tooFar: String? = null
        var focus: String? = null
        var moveCard: String? = null
        var justAMoment: String? = null
        var loading: String? = null
        var fileProcessingFail: String? = null
        var clearerPhoto: String? = null
        var dontTilt: String? = null
        var dontTurn: String? = null
        var moveCloser: String? = null
        var multipleFaces: String? = null
        var noFace: String? = null
        var outOfCircle: String? = null
        var switchDirection: String? = null
        var takePhoto: String? = null
        var turnLess: String? = null
        var turnMore: String? = null
        // Fails if the next token is not the start of an object; the loop then reads keys in
        // whatever order the JSON has them.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> noCameraPermissions = nullableStringAdapter.fromJson(reader)
                1 -> constraintsNotMet = nullableStringAdapter.fromJson(reader)
                2 -> tooFar = nullableStringAdapter.fromJson(reader)
                3 -> focus = nullableStringAdapter.fromJson(reader)
                4 -> moveCard = nullableStringAdapter.fromJson(reader)
                5 -> justAMoment = nullableStringAdapter.fromJson(reader)
                6 -> loading = nullableStringAdapter.fromJson(reader)
                7 -> fileProcessingFail = nullableStringAdapter.fromJson(reader)
                8 -> clearerPhoto = nullableStringAdapter.fromJson(reader)
                9 -> dontTilt = nullableStringAdapter.fromJson(reader)
                10 -> dontTurn = nullableStringAdapter.fromJson(reader)
                11 -> moveCloser = nullableStringAdapter.fromJson(reader)
                12 -> multipleFaces = nullableStringAdapter.fromJson(reader)
                13 -> noFace = nullableStringAdapter.fromJson(reader)
                14 -> outOfCircle = nullableStringAdapter.fromJson(reader)
                15 -> switchDirection = nullableStringAdapter.fromJson(reader)
                16 -> takePhoto = nullableStringAdapter.fromJson(reader)
                17 -> turnLess = nullableStringAdapter.fromJson(reader)
                18 -> turnMore = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // After selectName returns -1 the name is still unread, so it is skipped
                    // first, and its value, whatever its shape, is skipped after it so the loop
                    // lands on the next key.
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so a caller reading an enclosing document continues after
        // this object.
        reader.endObject()
        return Messages(
                noCameraPermissions,
                constraintsNotMet,
                tooFar,
                focus,
                moveCard,
                justAMoment,
                loading,
                fileProcessingFail,
                clearerPhoto,
                dontTilt,
                dontTurn,
                moveCloser,
                multipleFaces,
                noFace,
                outOfCircle,
                switchDirection,
                takePhoto,
                turnLess,
                turnMore
        )
    }

    /**
     * Only a non-null Messages can be written; a caller with nullable values has to wrap this
     * adapter with nullSafe(), as the exception message says.
     */
    override fun toJson(writer: JsonWriter, value: Messages?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Nulls are passed to the string adapter as they are; whether a null property still
        // appears as a key depends on the writer's serializeNulls setting.
        writer.name("no_camera_permissions_android")
        nullableStringAdapter.toJson(writer, value.noCameraPermissions)

        writer.name("constraints_not_met")
        nullableStringAdapter.toJson(writer, value.constraintsNotMet)

        writer.name("too_far")
        nullableStringAdapter.toJson(writer, value.tooFar)

        writer.name("focus")
        nullableStringAdapter.toJson(writer, value.focus)

        writer.name("move_card")
        nullableStringAdapter.toJson(writer, value.moveCard)

        writer.name("just_a_moment")
        nullableStringAdapter.toJson(writer, value.justAMoment)

        writer.name("loading")
        nullableStringAdapter.toJson(writer, value.loading)

        writer.name("file_processing_fail")
        nullableStringAdapter.toJson(writer, value.fileProcessingFail)

        writer.name("clearer_photo")
        nullableStringAdapter.toJson(writer, value.clearerPhoto)

        writer.name("dont_tilt")
        nullableStringAdapter.toJson(writer, value.dontTilt)

        writer.name("dont_turn")
        nullableStringAdapter.toJson(writer, value.dontTurn)

        writer.name("move_closer")
        nullableStringAdapter.toJson(writer, value.moveCloser)

        writer.name("multiple_faces")
        nullableStringAdapter.toJson(writer, value.multipleFaces)

        writer.name("no_face")
        nullableStringAdapter.toJson(writer, value.noFace)

        writer.name("out_of_circle")
        nullableStringAdapter.toJson(writer, value.outOfCircle)

        writer.name("switch_direction")
        nullableStringAdapter.toJson(writer, value.switchDirection)

        writer.name("take_photo")
        nullableStringAdapter.toJson(writer, value.takePhoto)

        writer.name("turn_less")
        nullableStringAdapter.toJson(writer, value.turnLess)

        writer.name("turn_more")
        // turn_more is written last, matching its place as the nineteenth entry in options and the
        // final constructor parameter.
        nullableStringAdapter.toJson(writer, value.turnMore)

        writer.endObject()
    }
}
