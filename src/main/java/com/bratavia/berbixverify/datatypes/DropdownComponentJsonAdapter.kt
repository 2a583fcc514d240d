/*
 * Converts DropdownComponent to and from JSON. A missing or null "items" is rejected, a null
 * "multi" is rejected, and an absent "multi" falls back to its Kotlin default. Because a default
 * may have to be applied, fromJson builds the object through the synthetic defaults constructor
 * and passes a bit mask that tells it which parameters to replace. That constructor is found by
 * reflection once and cached in a volatile field that later calls reuse.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DropdownComponentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DropdownComponent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "items", "multi", "label")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "name")

  private val dropdownItemsAdapter: JsonAdapter<List<DropdownItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, DropdownItem::class.java),
      emptySet(), "items")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "multi")

  @Volatile
  private var constructorRef: Constructor<DropdownComponent>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DropdownComponent").append(')') }

  override fun fromJson(reader: JsonReader): DropdownComponent {
    var name: String? = null
    var items: List<DropdownItem>? = null
    var multi: Boolean? = false
    var label: String? = null
    // Every bit starts set, meaning "use the default"; only parameters that declare a default read
    // their bit.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nullableStringAdapter.fromJson(reader)
        1 -> items = dropdownItemsAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("items", "items", reader)
        2 -> {
          multi = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("multi", "multi",
              reader)
          // Clearing bit 2 (value 4) marks the third parameter, multi, as supplied. The mask -1
          // becomes 0xFFFFFFFB, so the constructor keeps the parsed value instead of substituting
          // false.
          mask = mask and 0xFFFFFFFB.toInt()
        }
        3 -> label = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If two first calls race, both look the constructor up and store an equivalent result.
    val localConstructor: Constructor<DropdownComponent> = this.constructorRef
        ?: DropdownComponent::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        name,
        items ?: throw Util.missingProperty("items", "items", reader),
        multi,
        label,
        mask,
        // DefaultConstructorMarker
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: DropdownComponent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("items")
    dropdownItemsAdapter.toJson(writer, value.items)
    writer.name("multi")
    booleanAdapter.toJson(writer, value.multi)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value.label)
    writer.endObject()
  }
}
