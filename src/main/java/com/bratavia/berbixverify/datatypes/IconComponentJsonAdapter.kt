/*
 * Reads and writes IconComponent as a JSON object with the keys icon, size and color. fromJson
 * starts every field at null, matches each name against the fixed options list and hands the value
 * to that field's adapter. Color goes through an Int adapter looked up with the BrataviaColor
 * qualifier, so its JSON form is whatever that qualified adapter defines. toJson always writes all
 * three names, passing null fields to their adapters as well.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class IconComponentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IconComponent>() {
  /**
   * The index of each name here is the branch number tested in fromJson: 0 is icon, 1 is size and
   * 2 is color.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("icon", "size", "color")

  private val nullableIconAdapter: JsonAdapter<Icon?> = moshi.adapter(Icon::class.java, emptySet(),
      "icon")

  private val nullableIconSizeAdapter: JsonAdapter<IconSize?> = moshi.adapter(IconSize::class.java,
      emptySet(), "size")

  // The qualifier on this field is read back by name through reflection.
  @field:BrataviaColor
  @JvmSuppressWildcards
  private val nullableIntAtBrataviaColorAdapter: JsonAdapter<Int?> =
      moshi.adapter<Int?>(
      Int::class.javaObjectType,
      Types.getFieldJsonQualifierAnnotations(javaClass, "nullableIntAtBrataviaColorAdapter"),
      "color")

  override fun toString(): String {
    return "GeneratedJsonAdapter(IconComponent)"
  }

  override fun fromJson(reader: JsonReader): IconComponent {
    var icon: Icon? = null
    var size: IconSize? = null
    var color: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a name not in options, and that pair is skipped, so unknown keys
      // are ignored. A missing key leaves its field null, and a repeated key overwrites the
      // earlier value.
      when (reader.selectName(options)) {
        0 -> icon = nullableIconAdapter.fromJson(reader)
        1 -> size = nullableIconSizeAdapter.fromJson(reader)
        2 -> color = nullableIntAtBrataviaColorAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IconComponent(
        icon = icon,
        size = size,
        color = color
        )
  }

  override fun toJson(writer: JsonWriter, value: IconComponent?) {
    // Only a non-null IconComponent can be written; a possibly null one needs the nullSafe wrapper
    // named in the message.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("icon")
    nullableIconAdapter.toJson(writer, value.icon)
    writer.name("size")
    nullableIconSizeAdapter.toJson(writer, value.size)
    writer.name("color")
    nullableIntAtBrataviaColorAdapter.toJson(writer, value.color)
    writer.endObject()
  }
}
