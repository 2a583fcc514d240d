/*
 * Maps ImageComponent to a JSON object with the keys fallback, max_height and source. Both image
 * fields are decoded and encoded through one ImageSource adapter looked up with the
 * BrataviaImageSource qualifier, while max_height uses a plain nullable Int adapter. fromJson
 * starts all fields at null and fills only those whose keys appear, and toJson writes all three
 * keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaImageSource
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ImageComponentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ImageComponent>() {
  /**
   * Indices 0, 1 and 2 match the fallback, max_height and source branches in fromJson. The JSON
   * key max_height maps to the Kotlin property maxHeight.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fallback", "max_height",
      "source")

  // The qualifier on this field is read back by name through reflection.
  @field:BrataviaImageSource
  @JvmSuppressWildcards
  private val nullableImageSourceAtBrataviaImageSourceAdapter: JsonAdapter<ImageSource?> =
      moshi.adapter<ImageSource?>(
      ImageSource::class.java,
      Types.getFieldJsonQualifierAnnotations(javaClass, "nullableImageSourceAtBrataviaImageSourceAdapter"),
      "fallback")

  /**
   * The last argument is the Kotlin property name maxHeight, not the JSON key.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "maxHeight")

  override fun toString(): String {
    return "GeneratedJsonAdapter(ImageComponent)"
  }

  override fun fromJson(reader: JsonReader): ImageComponent {
    var fallback: ImageSource? = null
    var maxHeight: Int? = null
    var source: ImageSource? = null
    reader.beginObject()
    // Unknown keys are skipped along with their values, and a key given twice keeps its last
    // value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // fallback and source share one qualified adapter, so both go through the same
        // BrataviaImageSource handling.
        0 -> fallback = nullableImageSourceAtBrataviaImageSourceAdapter.fromJson(reader)
        1 -> maxHeight = nullableIntAdapter.fromJson(reader)
        2 -> source = nullableImageSourceAtBrataviaImageSourceAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ImageComponent(
        fallback = fallback,
        maxHeight = maxHeight,
        source = source
        )
  }

  override fun toJson(writer: JsonWriter, value: ImageComponent?) {
    // A null component throws instead of being written as JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Null fields are still written by name, each as whatever its adapter emits for null.
    writer.name("fallback")
    nullableImageSourceAtBrataviaImageSourceAdapter.toJson(writer, value.fallback)
    writer.name("max_height")
    nullableIntAdapter.toJson(writer, value.maxHeight)
    writer.name("source")
    nullableImageSourceAtBrataviaImageSourceAdapter.toJson(writer, value.source)
    writer.endObject()
  }
}
