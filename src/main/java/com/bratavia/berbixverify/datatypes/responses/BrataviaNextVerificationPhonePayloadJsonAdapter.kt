/*
 * Reads and writes BrataviaNextVerificationPhonePayload as a JSON object holding one "dummy"
 * string. The PHONE type is never read from or written to JSON, because the class constructor
 * supplies it.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

//THIS CLASS IS GENERATED
class BrataviaNextVerificationPhonePayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaNextVerificationPhonePayload>() {
  /**
   * "dummy" sits at index 0, which is the value selectName returns for that key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("dummy")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "dummy")

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("BrataviaNextVerificationPhonePayload").append(')')
  }

  override fun fromJson(reader: JsonReader): BrataviaNextVerificationPhonePayload {
    var dummy: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys give -1, and both the name and the value are skipped. If "dummy" appears
      // twice, the last value wins.
      when (reader.selectName(options)) {
        0 -> dummy = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing "dummy" key yields a null dummy.
    return BrataviaNextVerificationPhonePayload(
        dummy = dummy
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaNextVerificationPhonePayload?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("dummy")
    // The "dummy" name is written every time, and a null value is passed to the string adapter as
    // it is.
    nullableStringAdapter.toJson(writer, value.dummy)
    writer.endObject()
  }
}
