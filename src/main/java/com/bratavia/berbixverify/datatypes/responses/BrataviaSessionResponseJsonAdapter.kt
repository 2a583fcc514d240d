/*
 * Converts BrataviaSessionResponse to and from JSON with Moshi. Reading walks the object key by
 * key, matches each key against a fixed option list and hands the value to the adapter for that
 * field's type. A key that never appears leaves its field null. Writing puts each field under its
 * JSON key in a fixed order.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Generated JSON adapter for [BrataviaSessionResponse].
 */
internal class BrataviaSessionResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaSessionResponse>() {
  /**
   * The position of a name in this list is the number selectName returns, so the order must match
   * the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("next", "token", "directive",
      "session_type", "id", "v1_theme")

  private val nullableBrataviaNextPayloadAdapter: JsonAdapter<BrataviaNextPayload?> =
      moshi.adapter<BrataviaNextPayload?>(BrataviaNextPayload::class.java, emptySet(), "next")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "token")

  private val nullableDirectiveResponseAdapter: JsonAdapter<DirectiveResponse?> =
      moshi.adapter<DirectiveResponse?>(DirectiveResponse::class.java, emptySet(), "directive")

  private val nullableSessionTypeAdapter: JsonAdapter<SessionType?> =
      moshi.adapter<SessionType?>(SessionType::class.java, emptySet(), "sessionType")

  /**
   * javaObjectType asks for the boxed Long, so a JSON null can come back as null rather than
   * failing as a primitive.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(), "id")

  private val nullableV1ThemeAdapter: JsonAdapter<V1Theme?> =
      moshi.adapter<V1Theme?>(V1Theme::class.java, emptySet(), "theme")

  override fun fromJson(reader: JsonReader): BrataviaSessionResponse {
    var next: BrataviaNextPayload? = null
    var token: String? = null
    var directive: DirectiveResponse? = null
    var sessionType: SessionType? = null
    var id: Long? = null
    var theme: V1Theme? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a key not in options. A key that appears twice is read twice,
      // and the last value wins.
      when (reader.selectName(options)) {
        0 -> {
          next = nullableBrataviaNextPayloadAdapter.fromJson(reader)
        }
        1 -> {
          token = nullableStringAdapter.fromJson(reader)
        }
        2 -> {
          directive = nullableDirectiveResponseAdapter.fromJson(reader)
        }
        3 -> {
          sessionType = nullableSessionTypeAdapter.fromJson(reader)
        }
        4 -> {
          id = nullableLongAdapter.fromJson(reader)
        }
        5 -> {
          theme = nullableV1ThemeAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value leaves the reader at the next key, so extra
          // server fields do not break parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No field is required, so anything absent arrives as null; for example, {"id": 7} yields id 7
    // and five null fields.
    return BrataviaSessionResponse(
        next = next,
        token = token,
        directive = directive,
        sessionType = sessionType,
        id = id,
        theme = theme
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaSessionResponse?) {
    // A null top-level value is refused, so callers that may pass null must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("next")
    nullableBrataviaNextPayloadAdapter.toJson(writer, value.next)
    writer.name("token")
    nullableStringAdapter.toJson(writer, value.token)
    writer.name("directive")
    nullableDirectiveResponseAdapter.toJson(writer, value.directive)
    writer.name("session_type")
    nullableSessionTypeAdapter.toJson(writer, value.sessionType)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("v1_theme")
    nullableV1ThemeAdapter.toJson(writer, value.theme)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(BrataviaSessionResponse)"
}
