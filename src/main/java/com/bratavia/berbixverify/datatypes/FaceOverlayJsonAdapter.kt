/*
 * Converts FaceOverlay to and from a JSON object whose only recognised key is "direction", using a
 * nullable OverlayFaceDirection adapter from Moshi. Any other key is skipped on read and never
 * written.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FaceOverlayJsonAdapter(moshi: Moshi) : JsonAdapter<FaceOverlay>() {
  private val options: JsonReader.Options = JsonReader.Options.of("direction")

  private val nullableOverlayFaceDirectionAdapter: JsonAdapter<OverlayFaceDirection?> = moshi.adapter<OverlayFaceDirection?>(OverlayFaceDirection::class.java,
      emptySet(), "direction")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("FaceOverlay").append(')') }

  override fun fromJson(reader: JsonReader): FaceOverlay {
    var direction: OverlayFaceDirection? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A missing or null direction leaves the field null, so an empty object {} still produces
        // a FaceOverlay.
        0 -> direction = nullableOverlayFaceDirectionAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FaceOverlay(
        direction = direction
    )
  }

  override fun toJson(writer: JsonWriter, value: FaceOverlay?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("direction")
    // The key is always written, with JSON null when direction is null.
    nullableOverlayFaceDirectionAdapter.toJson(writer, value.direction)
    writer.endObject()
  }
}
