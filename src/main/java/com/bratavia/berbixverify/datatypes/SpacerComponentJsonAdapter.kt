/*
 * Converts SpacerComponent to and from a JSON object with the keys style and padding, passing each
 * value to a nullable enum adapter from the Moshi instance. fromJson accepts keys in any order,
 * lets later duplicates overwrite earlier ones and skips unknown keys. toJson hands both fields to
 * their adapters, nulls included, so whether null keys appear depends on the writer's
 * serializeNulls setting.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * json adapter to convert between json and spacer component
 */
class SpacerComponentJsonAdapter(moshi: Moshi) : JsonAdapter<SpacerComponent>() {

  /**
   * The order here sets the selectName indexes: 0 for style, 1 for padding, and -1 for any other
   * key.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("style", "padding")

  private val nullableSpacerStyleAdapter: JsonAdapter<SpacerStyle?> =
      moshi.adapter(SpacerStyle::class.java, emptySet(), "style")

  private val nullableComponentScreenPaddingAdapter: JsonAdapter<ComponentScreenPadding?> =
      moshi.adapter(ComponentScreenPadding::class.java, emptySet(), "padding")

  override fun toString(): String {
    return "GeneratedJsonAdapter(SpacerComponent)"
  }

  override fun fromJson(reader: JsonReader): SpacerComponent {
    var style: SpacerStyle? = null
    var padding: ComponentScreenPadding? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> style = nullableSpacerStyleAdapter.fromJson(reader)
        1 -> padding = nullableComponentScreenPaddingAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Absent keys leave their field null, so {} yields SpacerComponent(null, null).
    return SpacerComponent(style, padding)
  }

  override fun toJson(writer: JsonWriter, value: SpacerComponent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("style")
    nullableSpacerStyleAdapter.toJson(writer, value.style)
    writer.name("padding")
    nullableComponentScreenPaddingAdapter.toJson(writer, value.padding)
    writer.endObject()
  }
}
