/*
 * Reads and writes Fonts as a JSON object with the keys primary and title. fromJson collects the
 * matched values and clears one mask bit per key seen. It then builds the object through a
 * reflectively found constructor that applies the declared defaults for keys left out, and caches
 * that constructor after first use. toJson always writes both keys.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class FontsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Fonts>() {
  private val options: JsonReader.Options = JsonReader.Options.of("primary",
      "title")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "primary")

  @Volatile
  private var constructorRef: Constructor<Fonts>? = null

  override fun fromJson(reader: JsonReader): Fonts {
    var primary: String? = null
    var title: String? = null
    // Bits stay set for properties absent from the JSON so the synthetic constructor applies defaults
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          primary = stringAdapter.fromJson(reader)
          // An explicit JSON null for either key is rejected rather than replaced by the default.
          if (primary == null) throw Util.unexpectedNull("primary", "primary", reader)
          // Clearing bit 0 marks primary as supplied; for input holding only title, the mask ends
          // as -1 with just bit 1 cleared, so bit 0 stays set and primary takes its default.
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          title = stringAdapter.fromJson(reader)
          if (title == null) throw Util.unexpectedNull("title", "title", reader)
          mask = mask and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The lookup runs only while the cached field is empty; the trailing Int mask and marker
    // parameters select the constructor that fills in defaults.
    val localConstructor: Constructor<Fonts> = this.constructorRef ?:
        Fonts::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
      this.constructorRef = it
    }
    return localConstructor.newInstance(primary, title, mask, null)
  }

  override fun toJson(writer: JsonWriter, value: Fonts?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("primary")
    stringAdapter.toJson(writer, value.primary)
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.endObject()
  }

  /**
   * Capacity 27 equals the length of GeneratedJsonAdapter(Fonts).
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Fonts").append(')')
    }
}
