/*
 * Converts Colors to and from a JSON object with the keys primary, secondary, breadcrumb and link.
 * Every value is handed to one adapter that carries the BrataviaColor qualifier. The constructor
 * asks Moshi for that adapter once, and fromJson and toJson reuse it for all four fields. Reading
 * tolerates missing and unknown keys, and writing names all four keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ColorsJsonAdapter(moshi: Moshi) : JsonAdapter<Colors>() {
  /**
   * selectName returns the position of the matched name in this list, so this order fixes the
   * numbers in fromJson's when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("primary", "secondary",
      "breadcrumb", "link")

  // The qualifier must sit on the backing field, where it is looked up by reflection.
  @field:BrataviaColor
  private val nullableIntAtBrataviaColorAdapter: JsonAdapter<Int?>

  init {
    // The qualifiers are read from this adapter's own field, so Moshi returns whichever adapter is
    // registered for Int with BrataviaColor; the last argument only names the property in error
    // messages.
    nullableIntAtBrataviaColorAdapter = moshi.adapter(
        Int::class.javaObjectType,
        Types.getFieldJsonQualifierAnnotations(javaClass, "nullableIntAtBrataviaColorAdapter"),
        "primary")
  }

  override fun toString(): String = "GeneratedJsonAdapter(Colors)"

  override fun fromJson(reader: JsonReader): Colors {
    // A key absent from the JSON leaves its property null, and a repeated key keeps the last value
    // read.
    var primary: Int? = null
    var secondary: Int? = null
    var breadcrumb: Int? = null
    var link: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> 
          // primary
          primary = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        1 -> 
          // secondary
          secondary = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        2 -> 
          // breadcrumb
          breadcrumb = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        3 -> 
          // link
          link = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    return Colors(
        primary = primary,
        secondary = secondary,
        breadcrumb = breadcrumb,
        link = link
    )
  }

  override fun toJson(writer: JsonWriter, value: Colors?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("primary")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value.primary)

    writer.name("secondary")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value.secondary)

    writer.name("breadcrumb")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value.breadcrumb)

    writer.name("link")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value.link)

    writer.endObject()
  }
}
