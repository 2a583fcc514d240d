/*
 * Converts a BrataviaNextVerificationPayload to and from a JSON object. The object's single key,
 * "type", is handled by a Moshi adapter for BrataviaVerificationType.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

//THIS CLASS IS GENERATED
class BrataviaNextVerificationPayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaNextVerificationPayload>() {
  /**
   * Index 0 of these options is what selectName returns when the current key is "type".
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val typeAdapter: JsonAdapter<BrataviaVerificationType?> = moshi.adapter(BrataviaVerificationType::class.java, emptySet(),
      "type")

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("BrataviaNextVerificationPayload").append(')')
  }

  override fun fromJson(reader: JsonReader): BrataviaNextVerificationPayload {
    var `type`: BrataviaVerificationType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any other key gives -1 and is skipped along with its value, so {"type":…, "x":1} still
      // parses. If "type" appears twice, the last value wins.
      when (reader.selectName(options)) {
        0 -> `type` = typeAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "type" key leaves type null instead of failing, and the result is always the base
    // class, never a subclass.
    return BrataviaNextVerificationPayload(
        type = `type`
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaNextVerificationPayload?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
