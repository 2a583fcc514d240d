/*
 * Converts HeaderContent to and from a JSON object with four optional members: badge, text and
 * logo are strings, and icon is an Icon read through Moshi's adapter for that enum. fromJson walks
 * the object once and matches each member name against a fixed options table. Unknown members are
 * skipped, and a repeated key keeps its last value. toJson writes all four names in a fixed order
 * and hands null properties to the nested adapters.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HeaderContentJsonAdapter(
        moshi: Moshi
) : JsonAdapter<HeaderContent>() {
    /**
     * The position of each name here is the number that selectName returns, so this list and the
     * when branches in fromJson must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("badge",
            "icon", "text", "logo")

    /**
     * This one String adapter serves badge, text and logo alike.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "badge")

    private val nullableIconAdapter: JsonAdapter<Icon?> = moshi.adapter(Icon::class.java,
            emptySet(), "icon")

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("HeaderContent").append(')')
    }

    /**
     * A missing key leaves its local at null, so an empty object {} yields a HeaderContent whose
     * four properties are all null.
     */
    override fun fromJson(reader: JsonReader): HeaderContent {
        var badge: String? = null
        var icon: Icon? = null
        var text: String? = null
        var logo: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> badge = nullableStringAdapter.fromJson(reader)
                1 -> icon = nullableIconAdapter.fromJson(reader)
                2 -> text = nullableStringAdapter.fromJson(reader)
                3 -> logo = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName does not consume a name it cannot match, so the name must be
                    // skipped before its value; otherwise the value would be read as the next
                    // name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HeaderContent(
                badge = badge,
                icon = icon,
                text = text,
                logo = logo
        )
    }

    /**
     * Only a null HeaderContent is rejected here; null properties inside it are passed on to the
     * nested adapters.
     */
    override fun toJson(writer: JsonWriter, value: HeaderContent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("badge")
        nullableStringAdapter.toJson(writer, value.badge)
        writer.name("icon")
        nullableIconAdapter.toJson(writer, value.icon)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.name("logo")
        nullableStringAdapter.toJson(writer, value.logo)
        writer.endObject()
    }
}
