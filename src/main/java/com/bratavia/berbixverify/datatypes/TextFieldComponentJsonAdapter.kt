/*
 * Converts TextFieldComponent to and from a JSON object with the keys name, label, input_type and
 * placeholder, all through a single nullable String adapter. fromJson fills nullable locals from
 * whatever keys are present. A missing key or a JSON null leaves the field null, and a repeated
 * key keeps its last value. Unknown keys are skipped. toJson writes all four keys in the order of
 * the options list.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class TextFieldComponentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TextFieldComponent>() {
    /**
     * Each key's index here is the branch number selectName returns, from 0 for name to 3 for
     * placeholder.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "label",
        "input_type",
        "placeholder",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    /**
     * Capacity 40: a 21-character prefix, the 18-character class name and the closing parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TextFieldComponent").append(')')
    }

    override fun fromJson(reader: JsonReader): TextFieldComponent {
        var name: String? = null
        var label: String? = null
        var inputType: String? = null
        var placeholder: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> label = nullableStringAdapter.fromJson(reader)
                2 -> inputType = nullableStringAdapter.fromJson(reader)
                3 -> placeholder = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TextFieldComponent(
            name = name,
            label = label,
            inputType = inputType,
            placeholder = placeholder,
        )
    }

    override fun toJson(writer: JsonWriter, value: TextFieldComponent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("input_type")
        nullableStringAdapter.toJson(writer, value.inputType)
        writer.name("placeholder")
        nullableStringAdapter.toJson(writer, value.placeholder)
        writer.endObject()
    }
}
