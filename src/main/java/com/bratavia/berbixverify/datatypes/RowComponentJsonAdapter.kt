/*
 * Converts RowComponent to and from a JSON object with the keys components and style. Children are
 * decoded by whatever adapter the Moshi instance provides for List<Component>, so a row can hold
 * any child type that adapter handles. Unlike style, components is required.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RowComponentJsonAdapter(moshi: Moshi) : JsonAdapter<RowComponent>() {

    private val options: JsonReader.Options = JsonReader.Options.of("components", "style")

    /**
     * The third argument names the property in the error raised if Moshi can't provide this
     * adapter.
     */
    private val listOfComponentAdapter: JsonAdapter<List<Component>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java, Component::class.java
        ), emptySet(), "components"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "style"
    )

    /**
     * 34 = 21 for the prefix, 12 for the class name and 1 for the closing bracket.
     */
    override fun toString(): String =
        StringBuilder(34).append("GeneratedJsonAdapter(").append("RowComponent").append(')')
            .toString()

    override fun fromJson(reader: JsonReader): RowComponent {
        var components: List<Component>? = null
        var style: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    components = listOfComponentAdapter.fromJson(reader)
                    // An explicit JSON null fails here, e.g. {"components": null} throws
                    // unexpectedNull naming the path.
                    if (components == null) {
                        throw Util.unexpectedNull("components", "components", reader)
                    }
                }
                1 -> style = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If components is still null here, the key never appeared, so missingProperty is thrown,
        // while style may stay null. Since unknown keys are skipped, {"components": [], "extra":
        // 1} gives an empty row.
        return components?.let { RowComponent(it, style) }
            ?: throw Util.missingProperty("components", "components", reader)
    }

    override fun toJson(writer: JsonWriter, value: RowComponent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("components")
        listOfComponentAdapter.toJson(writer, value.components)
        writer.name("style")
        nullableStringAdapter.toJson(writer, value.style)
        writer.endObject()
    }
}
