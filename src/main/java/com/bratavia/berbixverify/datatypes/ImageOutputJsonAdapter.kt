/*
 * Converts ImageOutput to and from JSON objects with snake_case keys. fromJson gathers values into
 * local variables and records in a bit mask which defaulted parameters were absent. It then builds
 * the object through the synthetic constructor that takes that mask, and caches that constructor
 * after the first reflective lookup. toJson writes all five keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * A `JsonAdapter` for [ImageOutput] that caches the reflective [Constructor] used to
 * construct instances of [ImageOutput] with default parameter values.
 */
class ImageOutputJsonAdapter(moshi: Moshi): JsonAdapter<ImageOutput>() {
  /**
   * Positions in this list are the indices selectName returns in fromJson, so reordering names
   * means updating the when branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "include_extra",
      "include_exif", "include_capture_method", "constraints")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * javaObjectType asks for the boxed Boolean adapter, so a JSON null reads as null instead of
   * failing as it would for a primitive.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "includeExtra")

  private val nullableListOfOutputConstraintAdapter:
      JsonAdapter<List<OutputConstraint>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      OutputConstraint::class.java), emptySet(), "constraints")

  /**
   * Volatile makes a constructor cached by one thread visible to the others; a race at worst
   * repeats the reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ImageOutput>? = null

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("ImageOutput").append(')') }

  override fun fromJson(reader: JsonReader): ImageOutput {
    var name: String? = null
    var includeExtra: Boolean? = null
    var includeExif: Boolean? = null
    var includeCaptureMethod: Boolean? = null
    var constraints: List<OutputConstraint>? = null
    // Bit 0 stays set while "name" is absent so its default value is used.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          // Clearing bit 0 tells the constructor that name was supplied, even when its JSON value
          // was null; for example mask0 goes from -1 (0xffffffff) to -2 (0xfffffffe).
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // These parameters have no defaults, so a missing key simply leaves the variable null and
        // needs no mask bit.
        1 -> includeExtra = nullableBooleanAdapter.fromJson(reader)
        2 -> includeExif = nullableBooleanAdapter.fromJson(reader)
        3 -> includeCaptureMethod = nullableBooleanAdapter.fromJson(reader)
        4 -> constraints = nullableListOfOutputConstraintAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // The lookup matches the synthetic constructor whose parameters are the five fields, the int
    // mask and the marker type.
    val localConstructor: Constructor<ImageOutput> = this.constructorRef
        ?: ImageOutput::class.java.getDeclaredConstructor(String::class.java,
            Boolean::class.javaObjectType, Boolean::class.javaObjectType, Boolean::class.javaObjectType,
            List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }

    // The trailing null fills the marker parameter, and the constructor substitutes defaults for
    // any parameter whose mask bit is still set.
    return localConstructor.newInstance(
        name,
        includeExtra,
        includeExif,
        includeCaptureMethod,
        constraints,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: ImageOutput?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }

    // All five names are always written; whether a null value then appears as JSON null or is
    // dropped depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)

    writer.name("include_extra")
    nullableBooleanAdapter.toJson(writer, value.includeExtra)

    writer.name("include_exif")
    nullableBooleanAdapter.toJson(writer, value.includeExif)

    writer.name("include_capture_method")
    nullableBooleanAdapter.toJson(writer, value.includeCaptureMethod)

    writer.name("constraints")
    nullableListOfOutputConstraintAdapter.toJson(writer, value.constraints)

    writer.endObject()
  }
}
