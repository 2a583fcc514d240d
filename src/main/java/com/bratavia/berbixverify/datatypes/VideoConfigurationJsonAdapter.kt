/*
 * Converts VideoConfiguration to and from a JSON object with the keys width, height and
 * frame_rate, using one shared Int adapter for all three. fromJson records in a bit mask which
 * keys were present and calls the Kotlin defaults constructor, so absent keys take the class
 * defaults. toJson always writes all three keys.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class VideoConfigurationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoConfiguration>() {
  private val options: JsonReader.Options = JsonReader.Options.of("width", "height", "frame_rate")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "width")

  @Volatile
  private var constructorRef: Constructor<VideoConfiguration>? = null

  override fun toString(): String = "GeneratedJsonAdapter(VideoConfiguration)"

  override fun fromJson(reader: JsonReader): VideoConfiguration {
    var width: Int = 0
    var height: Int = 0
    var frameRate: Int = 0
    // Bits 0, 1 and 2 stand for width, height and frameRate, and a set bit makes the constructor
    // use the default. For {"height":720} only bit 1 is cleared, giving 0xfffffffd. The result is
    // 1920 by 720 at 30, and the placeholder zeros passed for the other two are ignored.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for any of the three keys throws, because the fields are non-null Ints.
          width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          frameRate = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("frameRate",
              "frame_rate", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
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
    val localConstructor: Constructor<VideoConfiguration> = this.constructorRef ?:
        VideoConfiguration::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        width,
        height,
        frameRate,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: VideoConfiguration?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("width")
    intAdapter.toJson(writer, value.width)
    writer.name("height")
    intAdapter.toJson(writer, value.height)
    writer.name("frame_rate")
    intAdapter.toJson(writer, value.frameRate)
    writer.endObject()
  }
}
