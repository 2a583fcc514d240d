/*
 * Converts Footer to and from a JSON object with four optional string keys. fromJson starts every
 * field at null, fills those whose names match, and skips unknown names together with their
 * values. It calls the plain constructor because there are no defaults to apply. toJson writes all
 * four keys in fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FooterJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Footer>() {
  private val options: JsonReader.Options = JsonReader.Options.of("center", "left", "right",
      "footnote")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "center")

  override fun fromJson(reader: JsonReader): Footer {
    var center: String? = null
    var left: String? = null
    var right: String? = null
    var footnote: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Each index matches its position in options; a repeated key overwrites the earlier value,
        // and an explicit null simply stays null.
        0 -> center = nullableStringAdapter.fromJson(reader)
        1 -> left = nullableStringAdapter.fromJson(reader)
        2 -> right = nullableStringAdapter.fromJson(reader)
        3 -> footnote = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Footer(
        center = center,
        left = left,
        right = right,
        footnote = footnote
    )
  }

  /**
   * A null Footer itself is refused here; null fields inside it are passed on to the nullable
   * string adapter.
   */
  override fun toJson(writer: JsonWriter, value: Footer?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("center")
    nullableStringAdapter.toJson(writer, value.center)
    writer.name("left")
    nullableStringAdapter.toJson(writer, value.left)
    writer.name("right")
    nullableStringAdapter.toJson(writer, value.right)
    writer.name("footnote")
    nullableStringAdapter.toJson(writer, value.footnote)
    writer.endObject()
  }

  /**
   * Capacity 28 equals the length of GeneratedJsonAdapter(Footer).
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Footer").append(')')
    }
}
