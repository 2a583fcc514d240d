/*
 * Converts V1Theme to and from a JSON object with the keys name, fonts and colors, handing each
 * value to a Moshi adapter for its type. fromJson collects the values and records in a bit mask
 * which ones were read. It then builds the object through the Kotlin defaults constructor, so a
 * missing key gets its declared default. toJson writes all three keys in a fixed order, and the
 * looked-up constructor is cached in a field for later reads.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class V1ThemeJsonAdapter(
  moshi: Moshi
) : JsonAdapter<V1Theme>() {
  /**
   * selectName returns the index of a key in this list, so the order here fixes the 0, 1 and 2
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "fonts", "colors")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val fontsAdapter: JsonAdapter<Fonts> = moshi.adapter(Fonts::class.java, emptySet(),
      "fonts")

  private val nullableColorsAdapter: JsonAdapter<Colors?> = moshi.adapter(Colors::class.java,
      emptySet(), "colors")

  @Volatile
  private var constructorRef: Constructor<V1Theme>? = null

  override fun toString(): String = "GeneratedJsonAdapter(V1Theme)"

  override fun fromJson(reader: JsonReader): V1Theme {
    var name: String? = null
    var fonts: Fonts? = null
    var colors: Colors? = null
    // Each set bit tells the defaults constructor to use the declared default. Reading fonts
    // clears bit 1: -1 and 0xfffffffd gives 0xfffffffd. The bits for name and colors stay set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          // An explicit JSON null for fonts throws here; only an absent key falls back to the
          // default.
          fonts = fontsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fonts", "fonts",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          colors = nullableColorsAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reflectively invoke the synthetic defaults constructor
    val localConstructor: Constructor<V1Theme> = this.constructorRef ?:
        V1Theme::class.java.getDeclaredConstructor(String::class.java, Fonts::class.java,
        Colors::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        name,
        fonts,
        colors,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: V1Theme?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("fonts")
    fontsAdapter.toJson(writer, value.fonts)
    writer.name("colors")
    nullableColorsAdapter.toJson(writer, value.colors)
    writer.endObject()
  }
}
