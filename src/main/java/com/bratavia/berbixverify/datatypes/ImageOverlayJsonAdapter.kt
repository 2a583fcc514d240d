/*
 * Converts ImageOverlay to and from a JSON object whose only recognised key is source, skipping
 * any other keys on read. Because source has no default value, fromJson calls the primary
 * constructor directly and needs neither a mask nor a reflective lookup.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ImageOverlayJsonAdapter(moshi: Moshi): JsonAdapter<ImageOverlay>() {
  private val options: JsonReader.Options = JsonReader.Options.of("source")
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "source")

  override fun toString(): String = buildString(34) {
    append("GeneratedJsonAdapter(").append("ImageOverlay").append(')') }

  override fun fromJson(reader: JsonReader): ImageOverlay {
    var source: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A missing or null source leaves source null, and if the key repeats, the last value read
        // wins.
        0 -> source = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be consumed so that the next hasNext() call moves on
          // to the following key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // An empty object {} yields ImageOverlay(null).
    return ImageOverlay(
        source
    )
  }

  override fun toJson(writer: JsonWriter, value: ImageOverlay?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("source")
    nullableStringAdapter.toJson(writer, value.source)
    writer.endObject()
  }
}
