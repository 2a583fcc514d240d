/*
 * Converts Component to and from a JSON object whose only recognized key is type, passing the
 * value to Moshi's adapter for BrataviaComponentType. fromJson skips unknown keys and fails in two
 * cases: an explicit null for type, and a missing type key.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ComponentJsonAdapter(moshi: Moshi) : JsonAdapter<Component>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val brataviaComponentTypeAdapter: JsonAdapter<BrataviaComponentType> =
      moshi.adapter(BrataviaComponentType::class.java, emptySet(), "type")

  override fun toString(): String = "GeneratedJsonAdapter(Component)"

  override fun fromJson(reader: JsonReader): Component {
    var type: BrataviaComponentType? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> 
          // type
          type = brataviaComponentTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
              "type", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // With a repeated type key, the last value read wins.
    return Component(
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Component?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("type")
    brataviaComponentTypeAdapter.toJson(writer, value.type)

    writer.endObject()
  }
}
