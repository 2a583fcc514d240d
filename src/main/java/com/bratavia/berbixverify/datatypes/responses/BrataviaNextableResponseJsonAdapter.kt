/*
 * Parses and writes BrataviaNextableResponse as a JSON object with one key, "next". The value goes
 * to whatever Moshi adapter the given Moshi instance provides for BrataviaNextPayload.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

//THIS CLASS IS GENERATED
class BrataviaNextableResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaNextableResponse>() {
  /**
   * selectName returns 0 for "next" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("next")

  private val nextPayloadAdapter: JsonAdapter<BrataviaNextPayload?> = moshi.adapter(BrataviaNextPayload::class.java,
      emptySet(), "next")

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("BrataviaNextableResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): BrataviaNextableResponse {
    var next: BrataviaNextPayload? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "next" appears twice, the last value wins, and a missing "next" leaves next null.
        0 -> next = nextPayloadAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only next is passed, so the result is always a plain BrataviaNextableResponse and never a
    // subclass of this open class.
    return BrataviaNextableResponse(
        next = next
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaNextableResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("next")
    // Inside an object, JsonWriter needs the name written before its value.
    nextPayloadAdapter.toJson(writer, value.next)
    writer.endObject()
  }
}
