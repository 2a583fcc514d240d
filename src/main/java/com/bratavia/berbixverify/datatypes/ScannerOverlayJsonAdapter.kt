/*
 * Converts ScannerOverlay to and from JSON with Moshi, mapping its single nullable string property
 * to the key "dummy". Reading matches each key of the object against a prebuilt options table,
 * while writing always emits that one key. Both directions hand the string itself to a nullable
 * String adapter taken from the Moshi instance at construction.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ScannerOverlayJsonAdapter(moshi: Moshi) : JsonAdapter<ScannerOverlay>() {
  /**
   * selectName returns 0 for "dummy" and -1 for any other key, which is what the when branches in
   * fromJson match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dummy")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "dummy")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ScannerOverlay").append(')') }

  public override fun fromJson(reader: JsonReader): ScannerOverlay {
    var value: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> value = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "dummy" is absent or JSON null, the overlay is built with a null value; if the key
    // repeats, the last value read wins.
    return ScannerOverlay(
        value
    )
  }

  public override fun toJson(writer: JsonWriter, value: ScannerOverlay?): Unit {
    // A null overlay is refused outright instead of being written as JSON null, so this adapter
    // alone cannot serialize a missing overlay.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dummy")
    nullableStringAdapter.toJson(writer, value.dummy)
    writer.endObject()
  }
}
