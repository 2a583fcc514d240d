/*
 * Converts IconButtonComponent to and from a JSON object with five optional members. Three of them
 * are strings, icon is an Icon enum, and target is an Action read through an adapter carrying the
 * BrataviaAction qualifier. fromJson matches names against a fixed options table, keeps the last
 * value for each key and skips unknown members. toJson always writes all five names in the same
 * order as the table.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class IconButtonComponentJsonAdapter(
        moshi: Moshi
) : JsonAdapter<IconButtonComponent>() {
    /**
     * The position of each name equals its branch number in fromJson; for example, "target" is at
     * index 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
            "value", "icon", "label", "target")

    /**
     * This adapter is shared by name, value and label.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "name")

    private val nullableIconAdapter: JsonAdapter<Icon?> = moshi.adapter(Icon::class.java,
            emptySet(), "icon")

    // The qualifier on this field is looked up by name to build the adapter.
    @field:BrataviaAction
    private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> =
            moshi.adapter(Action::class.java, Types.getFieldJsonQualifierAnnotations(javaClass, "nullableActionAtBrataviaActionAdapter"), "target")

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("IconButtonComponent").append(')')
    }

    /**
     * An object holding only {"icon":"lock"} gives an IconButtonComponent with icon LOCK and the
     * other four properties null.
     */
    override fun fromJson(reader: JsonReader): IconButtonComponent {
        var name: String? = null
        var value: String? = null
        var icon: Icon? = null
        var label: String? = null
        var target: Action? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> value = nullableStringAdapter.fromJson(reader)
                2 -> icon = nullableIconAdapter.fromJson(reader)
                3 -> label = nullableStringAdapter.fromJson(reader)
                // target is read through the qualified adapter, so its JSON form is whatever the
                // BrataviaAction-qualified adapter defines, not plain Action handling.
                4 -> target = nullableActionAtBrataviaActionAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The unread name must be consumed first; calling skipValue alone would
                    // misread the name as the value.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return IconButtonComponent(
                name = name,
                value = value,
                icon = icon,
                label = label,
                target = target
        )
    }

    /**
     * Only a null component throws; null properties are handed to the nested adapters to write.
     */
    override fun toJson(writer: JsonWriter, value: IconButtonComponent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("icon")
        nullableIconAdapter.toJson(writer, value.icon)
        writer.name("label")
        nullableStringAdapter.toJson(writer, value.label)
        writer.name("target")
        // The same qualified adapter writes target, so reading and writing stay symmetric.
        nullableActionAtBrataviaActionAdapter.toJson(writer, value.target)
        writer.endObject()
    }
}
