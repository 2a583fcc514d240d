/*
 * Converts DropdownItem to and from a JSON object with the keys "label" and "value". Both keys go
 * through one nullable String adapter that Moshi supplies at construction.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DropdownItemJsonAdapter(moshi: Moshi) : JsonAdapter<DropdownItem>() {
  /**
   * A key's position in this list is the index that selectName returns, so "label" is 0 and
   * "value" is 1. These indexes must match the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("label", "value")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "label")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("DropdownItem").append(')') }

  override fun fromJson(reader: JsonReader): DropdownItem {
    var label: String? = null
    var value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that is missing from the JSON leaves its field null. If a key appears twice, the
      // last value read is kept.
      when (reader.selectName(options)) {
        0 -> label = nullableStringAdapter.fromJson(reader)
        1 -> value = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DropdownItem(
        label = label,
        value = value
    )
  }

  override fun toJson(writer: JsonWriter, value: DropdownItem?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are written even when their values are null, so the output always has "label" and
    // "value".
    writer.beginObject()
    writer.name("label")
    nullableStringAdapter.toJson(writer, value.label)
    writer.name("value")
    nullableStringAdapter.toJson(writer, value.value)
    writer.endObject()
  }
}
