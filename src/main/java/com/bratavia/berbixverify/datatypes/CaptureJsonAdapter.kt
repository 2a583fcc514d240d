/*
 * Converts Capture objects to and from JSON objects with Moshi, using one delegate adapter per
 * property type, each looked up once from the Moshi instance passed to the constructor. On
 * reading, fromJson matches each key against the options table and sends the value to the matching
 * delegate. On writing, toJson emits all eleven keys in a fixed order. The pick_file and timeout
 * keys share the Action adapter qualified with BrataviaAction, and name and type share the String
 * adapter.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

@Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "DEPRECATION_ERROR", "RedundantVisibilityModifier")
public class CaptureJsonAdapter(moshi: Moshi) : JsonAdapter<Capture>() {
    /**
     * The position of each string here is the index that selectName returns and that fromJson
     * switches on, so "name" is 0 and "timeout" is 10. A new key has to be appended here and given
     * a matching branch in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "pick_file",
        "type", "instruction", "header", "extractors", "button", "camera", "window", "scanners",
        "timeout")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * The qualifier is read back by reflection from this field's own annotations, so the string
     * passed below must stay equal to the field's name.
     */
    @field:BrataviaAction
    private val nullableActionAtBrataviaActionAdapter: JsonAdapter<Action?> =
        moshi.adapter(Action::class.java, Types.getFieldJsonQualifierAnnotations(javaClass,
            "nullableActionAtBrataviaActionAdapter"), "pickFile")

    private val nullableTextComponentAdapter: JsonAdapter<TextComponent?> =
        moshi.adapter(TextComponent::class.java, emptySet(), "instruction")

    private val nullableHeaderAdapter: JsonAdapter<Header?> =
        moshi.adapter(Header::class.java, emptySet(), "header")

    private val nullableListOfExtractorAdapter: JsonAdapter<List<Extractor>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Extractor::class.java), emptySet(),
            "extractors")

    private val nullableButtonComponentAdapter: JsonAdapter<ButtonComponent?> =
        moshi.adapter(ButtonComponent::class.java, emptySet(), "button")

    private val nullableCameraAdapter: JsonAdapter<Camera?> =
        moshi.adapter(Camera::class.java, emptySet(), "camera")

    private val nullableWindowAdapter: JsonAdapter<Window?> =
        moshi.adapter(Window::class.java, emptySet(), "window")

    private val nullableListOfScannerAdapter: JsonAdapter<List<Scanner>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Scanner::class.java), emptySet(),
            "scanners")

    /**
     * The capacity of 29 is the exact length of the result: 21 characters for
     * "GeneratedJsonAdapter(", 7 for "Capture" and 1 for ")".
     */
    public override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Capture").append(')')
    }

    /**
     * Every property is nullable and none is checked, so a missing key leaves its property null.
     * If a key appears twice, the later value overwrites the earlier one.
     */
    public override fun fromJson(reader: JsonReader): Capture {
        var name: String? = null
        var pickFile: Action? = null
        var type: String? = null
        var instruction: TextComponent? = null
        var header: Header? = null
        var extractors: List<Extractor>? = null
        var button: ButtonComponent? = null
        var camera: Camera? = null
        var window: Window? = null
        var scanners: List<Scanner>? = null
        var timeout: Action? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // The result -1 means the key is not in options. In that case the name has not been
            // consumed, which is why the unknown-key branch skips the name before skipping the
            // value.
            when (reader.selectName(options)) {
                0 -> name = nullableStringAdapter.fromJson(reader)
                1 -> pickFile = nullableActionAtBrataviaActionAdapter.fromJson(reader)
                2 -> type = nullableStringAdapter.fromJson(reader)
                3 -> instruction = nullableTextComponentAdapter.fromJson(reader)
                4 -> header = nullableHeaderAdapter.fromJson(reader)
                5 -> extractors = nullableListOfExtractorAdapter.fromJson(reader)
                6 -> button = nullableButtonComponentAdapter.fromJson(reader)
                7 -> camera = nullableCameraAdapter.fromJson(reader)
                8 -> window = nullableWindowAdapter.fromJson(reader)
                9 -> scanners = nullableListOfScannerAdapter.fromJson(reader)
                10 -> timeout = nullableActionAtBrataviaActionAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Named arguments keep each local variable tied to its property, whatever order the
        // constructor declares them in.
        return Capture(
            name = name,
            pickFile = pickFile,
            type = type,
            instruction = instruction,
            header = header,
            extractors = extractors,
            button = button,
            camera = camera,
            window = window,
            scanners = scanners,
            timeout = timeout
        )
    }

    /**
     * A null value throws instead of writing JSON null. Callers that need nulls must wrap this
     * adapter with nullSafe().
     */
    public override fun toJson(writer: JsonWriter, value: Capture?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        // The JSON key is snake_case while the property is pickFile, so the two must be edited
        // together.
        writer.name("pick_file")
        nullableActionAtBrataviaActionAdapter.toJson(writer, value.pickFile)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.name("instruction")
        nullableTextComponentAdapter.toJson(writer, value.instruction)
        writer.name("header")
        nullableHeaderAdapter.toJson(writer, value.header)
        writer.name("extractors")
        nullableListOfExtractorAdapter.toJson(writer, value.extractors)
        writer.name("button")
        nullableButtonComponentAdapter.toJson(writer, value.button)
        writer.name("camera")
        nullableCameraAdapter.toJson(writer, value.camera)
        writer.name("window")
        nullableWindowAdapter.toJson(writer, value.window)
        writer.name("scanners")
        nullableListOfScannerAdapter.toJson(writer, value.scanners)
        writer.name("timeout")
        nullableActionAtBrataviaActionAdapter.toJson(writer, value.timeout)
        writer.endObject()
    }
}
