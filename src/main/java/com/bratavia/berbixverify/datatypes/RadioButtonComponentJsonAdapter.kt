/*
 * Converts RadioButtonComponent to and from a JSON object with the keys name, style, value and
 * label. Moshi finds this adapter by its class name because of the JsonClass annotation. Reading
 * decodes each value with one shared nullable string adapter and builds the component once the
 * object ends, while writing emits all four keys in that order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RadioButtonComponentJsonAdapter(moshi: Moshi) : JsonAdapter<RadioButtonComponent>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("name", "style", "value", "label")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "name"
    )

    /**
     * Capacity 42 fits the result exactly: 21 characters for the prefix, 20 for the class name and
     * 1 for the closing bracket.
     */
    override fun toString(): String =
        StringBuilder(42)
            .append("GeneratedJsonAdapter(").append("RadioButtonComponent").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): RadioButtonComponent {
        // Keys absent from the JSON leave their field null, and a key that appears twice keeps its
        // last value.
        var name: String? = null
        var style: String? = null
        var value: String? = null
        var label: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's position in options (0 for name through 3 for label),
            // or -1 for any other key.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> style = nullableStringAdapter.fromJson(reader)
                2 -> value = nullableStringAdapter.fromJson(reader)
                3 -> label = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RadioButtonComponent(name, style, value, label)
    }

    override fun toJson(writer: JsonWriter, value: RadioButtonComponent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("style")
        nullableStringAdapter.toJson(writer, value.style)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.endObject()
    }
}
