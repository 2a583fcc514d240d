/*
 * Converts OptionalAlertcomponent to and from JSON with Moshi, handing each of its three fields to
 * a nullable adapter that is fetched from the Moshi instance once, at construction. fromJson walks
 * the object's names, matches them against a fixed options table, and builds the component from
 * whatever it found. toJson writes the three fields back under the same names.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException

class OptionalAlertcomponentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionalAlertcomponent>() {
    /**
     * The index order here is what selectName returns, so 0, 1 and 2 in fromJson's when must keep
     * matching components, style and alignment.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("components", "style", "alignment")

    private val nullableListOfComponentAdapter: JsonAdapter<List<Component>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            Component::class.java), emptySet(), "components")

    private val nullableAlertStyleAdapter: JsonAdapter<AlertStyle?> =
        moshi.adapter(AlertStyle::class.java, emptySet(), "style")

    private val nullableAlignmentAdapter: JsonAdapter<Alignment?> =
        moshi.adapter(Alignment::class.java, emptySet(), "alignment")

    override fun toString(): String = "GeneratedJsonAdapter(OptionalAlertcomponent)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): OptionalAlertcomponent {
        // Fields absent from the JSON, or present with a null value, stay null, and a repeated
        // name keeps its last value.
        var components: List<Component>? = null
        var style: AlertStyle? = null
        var alignment: Alignment? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> components = nullableListOfComponentAdapter.fromJson(reader)
                1 -> style = nullableAlertStyleAdapter.fromJson(reader)
                2 -> alignment = nullableAlignmentAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OptionalAlertcomponent(
            components = components,
            style = style,
            alignment = alignment
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: OptionalAlertcomponent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("components")
        nullableListOfComponentAdapter.toJson(writer, value.components)
        writer.name("style")
        nullableAlertStyleAdapter.toJson(writer, value.style)
        writer.name("alignment")
        nullableAlignmentAdapter.toJson(writer, value.alignment)
        writer.endObject()
    }
}
