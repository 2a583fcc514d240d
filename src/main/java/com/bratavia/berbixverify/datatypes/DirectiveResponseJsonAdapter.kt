/*
 * Reads and writes DirectiveResponse as a JSON object with the keys "directive", "id" and
 * "parent_id", and the last of these maps to parentId. fromJson collects each recognised key into
 * a nullable local variable and builds the object only after the closing brace has been consumed.
 * Absent keys stay null and unknown keys are skipped. One Long adapter serves both id and
 * parent_id.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DirectiveResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DirectiveResponse>() {
  /**
   * selectName returns 0, 1 or 2 by position in this list, matching the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("directive", "id", "parent_id")

  private val directiveAdapter: JsonAdapter<Directive?> =
      moshi.adapter(Directive::class.java, emptySet(), "directive")

  /**
   * The boxed Long type is requested so that a JSON null comes back as null, whereas an adapter
   * for the primitive long would fail on it.
   */
  private val longAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("DirectiveResponse").append(')') }

  override fun fromJson(reader: JsonReader): DirectiveResponse {
    var directive: Directive? = null
    var id: Long? = null
    var parentId: Long? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> directive = directiveAdapter.fromJson(reader)
        1 -> id = longAdapter.fromJson(reader)
        2 -> parentId = longAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DirectiveResponse(
        directive = directive,
        id = id,
        parentId = parentId
    )
  }

  override fun toJson(writer: JsonWriter, value: DirectiveResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("directive")
    directiveAdapter.toJson(writer, value.directive)
    writer.name("id")
    longAdapter.toJson(writer, value.id)
    writer.name("parent_id")
    longAdapter.toJson(writer, value.parentId)
    writer.endObject()
  }
}
