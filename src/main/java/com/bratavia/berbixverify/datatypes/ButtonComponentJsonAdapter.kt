/*
 * Converts ButtonComponent to and from a JSON object with seven snake_case keys. Both icon fields
 * share one Icon adapter and both labels share one String adapter. Both targets share one Action
 * adapter, which Moshi looks up with the BrataviaAction qualifier taken from that adapter field's
 * own annotation. fromJson fills local variables by key and builds the component once the object
 * ends, and toJson writes every key in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ButtonComponentJsonAdapter(moshi: Moshi) : JsonAdapter<ButtonComponent>() {
    /**
     * The position of each name here is the index selectName returns in fromJson, so the when
     * cases depend on this order.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of(
                    "alternate_icon",
                    "alternate_label",
                    "alternate_target",
                    "icon",
                    "label",
                    "target",
                    "style")
    private val nullableIconAdapter: JsonAdapter<Icon?> = moshi.adapter<Icon?>(Icon::class.java, emptySet(), "alternateIcon")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "alternateLabel")
    // The qualifier annotations are read back from this field by name.
    @field:BrataviaAction
    private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java, Types.getFieldJsonQualifierAnnotations(javaClass, "nullableActionAtBrataviaActionAdapter"), "alternateTarget")
    private val nullableButtonStyleAdapter: JsonAdapter<ButtonStyle?> = moshi.adapter<ButtonStyle?>(ButtonStyle::class.java, emptySet(), "style")
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ButtonComponent").append(')')
    }

    override fun fromJson(reader: JsonReader): ButtonComponent {
        var alternateIcon: Icon? = null
        var alternateLabel: String? = null
        var alternateTarget: Action? = null
        var icon: Icon? = null
        var label: String? = null
        var target: Action? = null
        var style: ButtonStyle? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key returns -1 and is skipped with its value; a key that repeats
            // overwrites the earlier value, and one that never appears stays null.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> alternateIcon = this.nullableIconAdapter.fromJson(reader)
                1 -> alternateLabel = this.nullableStringAdapter.fromJson(reader)
                2 -> alternateTarget = this.nullableActionAtBrataviaActionAdapter.fromJson(reader)
                3 -> icon = this.nullableIconAdapter.fromJson(reader)
                4 -> label = this.nullableStringAdapter.fromJson(reader)
                5 -> target = this.nullableActionAtBrataviaActionAdapter.fromJson(reader)
                6 -> style = this.nullableButtonStyleAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // The component is built only after endObject, so a malformed object throws before any
        // ButtonComponent exists.
        return ButtonComponent(alternateIcon, alternateLabel, alternateTarget, icon, label, target,
                style)
    }

    override fun toJson(writer: JsonWriter, value: ButtonComponent?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven keys are written even when a field is null, with each value passed to its
        // nullable adapter.
        writer.beginObject()
        writer.name("alternate_icon")
        this.nullableIconAdapter.toJson(writer, value.alternateIcon)
        writer.name("alternate_label")
        this.nullableStringAdapter.toJson(writer, value.alternateLabel)
        writer.name("alternate_target")
        this.nullableActionAtBrataviaActionAdapter.toJson(writer, value.alternateTarget)
        writer.name("icon")
        this.nullableIconAdapter.toJson(writer, value.icon)
        writer.name("label")
        this.nullableStringAdapter.toJson(writer, value.label)
        writer.name("target")
        this.nullableActionAtBrataviaActionAdapter.toJson(writer, value.target)
        writer.name("style")
        this.nullableButtonStyleAdapter.toJson(writer, value.style)
        writer.endObject()
    }
}
