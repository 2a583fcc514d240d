/*
 * Converts Header to and from a JSON object with three optional slots, center, left and right,
 * each holding a nested HeaderContent object. All three slots share one HeaderContent adapter
 * obtained from Moshi. Reading matches names against a fixed options table and skips unknown
 * members. Writing emits the three names in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HeaderJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Header>() {
    /**
     * The indices 0 to 2 here match the when branches in fromJson, so the two must change
     * together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("center",
            "left", "right")

    /**
     * The same adapter is used for all three slots; "center" is only the field name passed to the
     * lookup.
     */
    private val nullableHeaderContentAdapter: JsonAdapter<HeaderContent?> =
            moshi.adapter(HeaderContent::class.java, emptySet(), "center")

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Header").append(')')
    }

    /**
     * For example, {"left":{"text":"Hi"}} yields a Header with left set and center and right null.
     */
    override fun fromJson(reader: JsonReader): Header {
        var center: HeaderContent? = null
        var left: HeaderContent? = null
        var right: HeaderContent? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> center = nullableHeaderContentAdapter.fromJson(reader)
                1 -> left = nullableHeaderContentAdapter.fromJson(reader)
                2 -> right = nullableHeaderContentAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unmatched name stays unread after selectName, so both the name and its
                    // value are skipped.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Header(
                center = center,
                left = left,
                right = right
        )
    }

    override fun toJson(writer: JsonWriter, value: Header?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("center")
        nullableHeaderContentAdapter.toJson(writer, value.center)
        writer.name("left")
        nullableHeaderContentAdapter.toJson(writer, value.left)
        writer.name("right")
        nullableHeaderContentAdapter.toJson(writer, value.right)
        writer.endObject()
    }
}
