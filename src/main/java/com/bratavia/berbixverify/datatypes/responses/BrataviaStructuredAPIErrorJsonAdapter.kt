/*
 * Converts BrataviaStructuredAPIError to and from JSON. Reading matches keys against a fixed list
 * and routes each value to an Int adapter or a nullable String adapter. The code field is the only
 * required one: the parse fails if it is null or absent. The readable and error fields may be
 * missing.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JSON adapter for [BrataviaStructuredAPIError].
 */
internal class BrataviaStructuredAPIErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaStructuredAPIError>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "readable", "error")
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "code")
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "readable")

  override fun fromJson(
    reader: JsonReader
  ): BrataviaStructuredAPIError {
    // Held as Int? so that an absent code can be told apart from a real value until the object
    // ends.
    var code: Int? = null
    var readable: String? = null
    var error: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = intAdapter.fromJson(reader) 
          // A code that is present but null is rejected at once, with the field name and reader
          // path in the error.
          if (code == null) {
            throw Util.unexpectedNull("code", "code", reader)
          }
        }
        1 -> {
          readable = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          error = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the code key never appeared, missingProperty throws here; {"error":"x"} fails, while
    // {"code":400} gives null texts.
    return BrataviaStructuredAPIError(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        readable = readable,
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaStructuredAPIError?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value.code)
    writer.name("readable")
    nullableStringAdapter.toJson(writer, value.readable)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(BrataviaStructuredAPIError)"
}
