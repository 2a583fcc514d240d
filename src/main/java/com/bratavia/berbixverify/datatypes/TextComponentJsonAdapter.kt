/*
 * Converts TextComponent to and from a JSON object with the keys style, text and alignment, using
 * one Moshi adapter for each property type. fromJson reads the keys in any order into nullable
 * locals. A missing key leaves its value null, and when a key repeats, the later value wins. It
 * then calls the constructor directly. toJson rejects a null component and writes the three keys
 * in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class TextComponentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TextComponent>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "style",
        "text",
        "alignment",
    )

    private val nullableTextStyleAdapter: JsonAdapter<TextStyle?> =
        moshi.adapter(TextStyle::class.java, emptySet(), "style")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "text")

    private val nullableAlignmentAdapter: JsonAdapter<Alignment?> =
        moshi.adapter(Alignment::class.java, emptySet(), "alignment")

    /**
     * Capacity 35 matches the result: a 21-character prefix, the 13-character class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("TextComponent").append(')')
    }

    override fun fromJson(reader: JsonReader): TextComponent {
        var style: TextStyle? = null
        var text: String? = null
        var alignment: Alignment? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> style = nullableTextStyleAdapter.fromJson(reader)
                1 -> text = nullableStringAdapter.fromJson(reader)
                2 -> alignment = nullableAlignmentAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TextComponent(
            style = style,
            text = text,
            alignment = alignment,
        )
    }

    /**
     * Null properties are still passed to their adapters; whether a JSON null appears depends on
     * the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: TextComponent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("style")
        nullableTextStyleAdapter.toJson(writer, value.style)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("alignment")
        nullableAlignmentAdapter.toJson(writer, value.alignment)
        writer.endObject()
    }
}
