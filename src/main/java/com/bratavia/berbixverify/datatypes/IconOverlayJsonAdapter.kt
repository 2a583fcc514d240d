/*
 * Converts IconOverlay to and from a JSON object with one optional icon key, whose value is
 * decoded and encoded by the Icon adapter supplied by moshi.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IconOverlayJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IconOverlay>() {
  private val options: JsonReader.Options = JsonReader.Options.of("icon")

  private val nullableIconAdapter: JsonAdapter<Icon?> = moshi.adapter(Icon::class.java, emptySet(),
      "icon")

  override fun toString(): String {
    return "GeneratedJsonAdapter(IconOverlay)"
  }

  override fun fromJson(reader: JsonReader): IconOverlay {
    var icon: Icon? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys other than icon are skipped together with their values. If icon never appears, the
      // overlay is built with a null icon.
      when (reader.selectName(options)) {
        0 -> icon = nullableIconAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IconOverlay(
        icon = icon
        )
  }

  override fun toJson(writer: JsonWriter, value: IconOverlay?) {
    // A null overlay throws instead of being written.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The icon name is always emitted, even when its value is null, so that adapter decides how
    // null is written.
    writer.name("icon")
    nullableIconAdapter.toJson(writer, value.icon)
    writer.endObject()
  }
}
