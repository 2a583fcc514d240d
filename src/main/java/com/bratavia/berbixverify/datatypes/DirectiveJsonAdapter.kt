/*
 * Converts Directive objects to and from JSON objects with five keys, handing each field's value
 * to its own child adapter obtained from Moshi when the adapter is built. Reading matches each
 * name against a prebuilt Options table, and the returned index picks both the adapter to run and
 * the local variable it sets. Keys that are not recognised are skipped, and any key that is absent
 * leaves its field null. Writing emits all five names in a fixed order and passes each field, null
 * or not, to its adapter.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DirectiveJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Directive>() {
  /**
   * The order of these names fixes the indices 0 to 4 that selectName returns in fromJson, so
   * reordering them without changing the when branches would send values to the wrong adapters.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("action", "captures",
      "messages", "outputs", "screens")

  // The qualifier annotations are looked up on this field by its name.
  @field:BrataviaAction
  private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java,
      Types.getFieldJsonQualifierAnnotations(javaClass, "nullableActionAtBrataviaActionAdapter"), "action")

  private val capturesAdapter: JsonAdapter<List<Capture>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Capture::class.java),
      emptySet(), "captures")

  private val messagesAdapter: JsonAdapter<Messages?> = moshi.adapter(Messages::class.java,
      emptySet(), "messages")

  private val outputsAdapter: JsonAdapter<List<Output>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Output::class.java), emptySet(), "outputs")

  private val screensAdapter: JsonAdapter<List<Screen>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Screen::class.java), emptySet(), "screens")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Directive").append(')') }

  override fun fromJson(reader: JsonReader): Directive {
    var action: Action? = null
    var captures: List<Capture>? = null
    var messages: Messages? = null
    var outputs: List<Output>? = null
    var screens: List<Screen>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that appears twice is simply overwritten, so the last occurrence wins.
        0 -> action = nullableActionAtBrataviaActionAdapter.fromJson(reader)
        1 -> captures = capturesAdapter.fromJson(reader)
        2 -> messages = messagesAdapter.fromJson(reader)
        3 -> outputs = outputsAdapter.fromJson(reader)
        4 -> screens = screensAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // No field is required here, so an empty object {} yields a Directive whose five fields are
    // all null.
    return Directive(
        action = action,
        captures = captures,
        messages = messages,
        outputs = outputs,
        screens = screens
    )
  }

  override fun toJson(writer: JsonWriter, value: Directive?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Names are written in the same order as the options table.
    writer.beginObject()
    writer.name("action")
    nullableActionAtBrataviaActionAdapter.toJson(writer, value.action)
    writer.name("captures")
    capturesAdapter.toJson(writer, value.captures)
    writer.name("messages")
    messagesAdapter.toJson(writer, value.messages)
    writer.name("outputs")
    outputsAdapter.toJson(writer, value.outputs)
    writer.name("screens")
    screensAdapter.toJson(writer, value.screens)
    writer.endObject()
  }
}
