/*
 * Converts ScannerSpecifics to and from JSON through Moshi, translating the Kotlin property ratio
 * to the wire key "aspect_ratio". Reading scans the object's keys against an options table and
 * hands the number to a nullable Float adapter. Writing emits the same key through that adapter.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class ScannerSpecificsJsonAdapter(moshi: Moshi) : JsonAdapter<ScannerSpecifics>() {
  /**
   * selectName returns 0 for "aspect_ratio" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("aspect_ratio")

  private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(Float::class.java,
      emptySet(), "ratio")

  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ScannerSpecifics").append(')') }

  public override fun fromJson(reader: JsonReader): ScannerSpecifics {
    var value: Float? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> value = nullableFloatAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key or JSON null gives a null ratio, while {"aspect_ratio": 1.5} yields ratio 1.5.
    return ScannerSpecifics(
        value
    )
  }

  public override fun toJson(writer: JsonWriter, value: ScannerSpecifics?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("aspect_ratio")
    nullableFloatAdapter.toJson(writer, value.ratio)
    writer.endObject()
  }
}
