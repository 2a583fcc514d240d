/*
 * Converts Window to and from a JSON object with the keys overlays, ratio and style, using Moshi
 * adapters for a List of Overlay, a boxed Float and WindowStyle. Every field is nullable, so
 * fromJson needs no bit mask or reflective constructor. It calls the Window constructor directly,
 * and any key missing from the input stays null.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class WindowJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Window>() {
  private val options: JsonReader.Options = JsonReader.Options.of("overlays", "ratio", "style")

  private val nullableListOfOverlayAdapter: JsonAdapter<List<Overlay>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Overlay::class.java), emptySet(),
      "overlays")

  /**
   * javaObjectType requests the boxed Float adapter, which can read and write null, unlike the
   * primitive float adapter.
   */
  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.javaObjectType,
      emptySet(), "ratio")

  private val nullableWindowStyleAdapter: JsonAdapter<WindowStyle?> =
      moshi.adapter(WindowStyle::class.java, emptySet(), "style")

  override fun toString(): String = "GeneratedJsonAdapter(Window)"

  override fun fromJson(reader: JsonReader): Window {
    var overlays: List<Overlay>? = null
    var ratio: Float? = null
    var style: WindowStyle? = null
    reader.beginObject()
    // Unknown keys are skipped, and a repeated key keeps the last value read.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> overlays = nullableListOfOverlayAdapter.fromJson(reader)
        1 -> ratio = nullableFloatAdapter.fromJson(reader)
        2 -> style = nullableWindowStyleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Window(
        overlays = overlays,
        ratio = ratio,
        style = style
    )
  }

  /**
   * Writes all three keys in order, passing null values to the adapters as they are.
   */
  override fun toJson(writer: JsonWriter, value: Window?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("overlays")
    nullableListOfOverlayAdapter.toJson(writer, value.overlays)
    writer.name("ratio")
    nullableFloatAdapter.toJson(writer, value.ratio)
    writer.name("style")
    nullableWindowStyleAdapter.toJson(writer, value.style)
    writer.endObject()
  }
}
