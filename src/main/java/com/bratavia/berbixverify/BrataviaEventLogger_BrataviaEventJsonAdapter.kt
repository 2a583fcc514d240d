/*
 * Converts a BrataviaEvent to and from a JSON object with the keys type, time, offset and context
 * using Moshi. Reading accepts the keys in any order, skips unknown ones and requires the first
 * three, while writing emits all four in a fixed order.
 */
package com.bratavia.berbixverify

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

internal class BrataviaEventLogger_BrataviaEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaEventLogger.BrataviaEvent>() {
  /**
   * The position of each name here is the index selectName returns, so the when branches in
   * fromJson must follow this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type",
      "time",
      "offset",
      "context")

  /**
   * Each delegate adapter is fetched once here and reused for every read and write.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "time")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "offset")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "context")

  override fun fromJson(reader: JsonReader): BrataviaEventLogger.BrataviaEvent {
    var type: String? = null
    var time: Long? = null
    var offset: Int? = null
    var context: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key fails here with unexpectedNull, while a key
        // that is absent fails later with missingProperty.
        0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> time = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
            reader)
        2 -> offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "offset",
            reader)
        // Context may be null or absent, and both leave it null.
        3 -> context = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well drops an unknown key together with any nested content.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated key keeps its last value. For {"type":"A","time":5}, offset is still null here,
    // so missingProperty is thrown for offset.
    return BrataviaEventLogger.BrataviaEvent(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        time = time ?: throw Util.missingProperty("time", "time", reader),
        offset = offset ?: throw Util.missingProperty("offset", "offset", reader),
        context = context
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaEventLogger.BrataviaEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("time")
    longAdapter.toJson(writer, value.time)
    writer.name("offset")
    intAdapter.toJson(writer, value.offset)
    writer.name("context")
    nullableStringAdapter.toJson(writer, value.context)
    writer.endObject()
  }

  override fun toString(): kotlin.String {
    // 55 is the exact length of the result, "GeneratedJsonAdapter(" (21) plus
    // "BrataviaEventLogger.BrataviaEvent" (33) plus ")" (1), so the builder never grows.
    return StringBuilder(55).append("GeneratedJsonAdapter(").append("BrataviaEventLogger.BrataviaEvent").append(')').toString()
  }
}
