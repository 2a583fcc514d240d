/*
 * Converts StringArrayOutput to and from a JSON object with the keys name, initial_value and
 * constraints. One nullable String adapter serves both string keys, and a List<OutputConstraint>
 * adapter handles constraints. fromJson accepts keys in any order, lets later duplicates overwrite
 * earlier ones and skips unknown keys. toJson passes all three fields to their adapters even when
 * they are null.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class StringArrayOutputJsonAdapter(moshi: Moshi) : JsonAdapter<StringArrayOutput>() {

  private val options: JsonReader.Options =
      JsonReader.Options.of("name", "initial_value", "constraints")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val nullableListOfOutputConstraintAdapter:
      JsonAdapter<List<OutputConstraint>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OutputConstraint::class.java),
          emptySet(), "constraints")

  override fun toString(): String {
    return "GeneratedJsonAdapter(StringArrayOutput)"
  }

  override fun fromJson(reader: JsonReader): StringArrayOutput {
    var name: String? = null
    var initialValue: String? = null
    var constraints: List<OutputConstraint>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> initialValue = nullableStringAdapter.fromJson(reader)
        2 -> constraints = nullableListOfOutputConstraintAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Absent keys stay null, so {"name":"x"} yields the name x with a null initial value and null
    // constraints.
    return StringArrayOutput(name, initialValue, constraints)
  }

  override fun toJson(writer: JsonWriter, value: StringArrayOutput?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("initial_value")
    nullableStringAdapter.toJson(writer, value.initialValue)
    writer.name("constraints")
    nullableListOfOutputConstraintAdapter.toJson(writer, value.constraints)
    writer.endObject()
  }
}
