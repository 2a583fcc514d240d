/*
 * Converts BreadcrumbItems to and from a JSON object with the keys counter, label and state.
 * fromJson reads name by name and hands each known value to the nullable String or BreadcrumbState
 * adapter. It skips any other key along with its value, and a key that never appears leaves its
 * field null. toJson always writes all three keys in that fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BreadcrumbItemsJsonAdapter(moshi: Moshi) : JsonAdapter<BreadcrumbItems>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("counter", "label", "state")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "counter")
    private val nullableBreadcrumbStateAdapter: JsonAdapter<BreadcrumbState?> = moshi.adapter<BreadcrumbState?>(BreadcrumbState::class.java, emptySet(), "state")
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("BreadcrumbItems").append(')')
    }

    override fun fromJson(reader: JsonReader): BreadcrumbItems {
        var counter: String? = null
        var label: String? = null
        var state: BreadcrumbState? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's position in options (0 for counter, 1 for label, 2 for
            // state) or -1 for any other name, so these cases must match the Options.of order; a
            // repeated key overwrites the earlier value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> counter = this.nullableStringAdapter.fromJson(reader)
                1 -> label = this.nullableStringAdapter.fromJson(reader)
                2 -> state = this.nullableBreadcrumbStateAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return BreadcrumbItems(counter, label, state)
    }

    override fun toJson(writer: JsonWriter, value: BreadcrumbItems?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("counter")
        this.nullableStringAdapter.toJson(writer, value.counter)
        writer.name("label")
        this.nullableStringAdapter.toJson(writer, value.label)
        writer.name("state")
        this.nullableBreadcrumbStateAdapter.toJson(writer, value.state)
        writer.endObject()
    }
}
