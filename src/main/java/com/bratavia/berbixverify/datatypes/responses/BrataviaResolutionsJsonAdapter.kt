/*
 * Reads and writes BrataviaResolutions as a JSON object with the keys scaled, barcode and file,
 * each an optional integer. All three share one nullable Int adapter, so a missing key and an
 * explicit null both give null, and fromJson never reports a missing property.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class BrataviaResolutionsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaResolutions>() {

  /**
   * Each key's position here is the index selectName returns, and it must match the branches in
   * fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("scaled", "barcode", "file")

  /**
   * javaObjectType asks for the boxed Integer type, so this adapter can hold null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "scaled")

  override fun toString(): String = "GeneratedJsonAdapter(BrataviaResolutions)"

  override fun fromJson(reader: JsonReader): BrataviaResolutions {
    var scaled: Int? = null
    var barcode: Int? = null
    var file: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> scaled = this.nullableIntAdapter.fromJson(reader)
        1 -> barcode = this.nullableIntAdapter.fromJson(reader)
        2 -> file = this.nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value keeps the reader aligned on the next name, so unknown keys are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BrataviaResolutions(
        scaled = scaled,
        barcode = barcode,
        file = file
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaResolutions?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("scaled")
    // A null field is still named here, and the writer's serializeNulls setting decides whether it
    // is emitted.
    this.nullableIntAdapter.toJson(writer, value.scaled)
    writer.name("barcode")
    this.nullableIntAdapter.toJson(writer, value.barcode)
    writer.name("file")
    this.nullableIntAdapter.toJson(writer, value.file)
    writer.endObject()
  }
}
