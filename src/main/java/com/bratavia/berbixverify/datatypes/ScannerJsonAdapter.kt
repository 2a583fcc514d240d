/*
 * Converts Scanner objects to and from JSON with Moshi, mapping the snake_case keys hide_button,
 * max_attempts and scan_mode onto their Kotlin properties. fromJson reads keys in any order into
 * locals through per-type delegate adapters and records in a bit mask which defaulted properties
 * were present. It then builds the object through Scanner's synthetic defaults constructor, which
 * is looked up by reflection and cached. toJson writes the twelve properties back in a fixed
 * order.
 */
package com.bratavia.berbixverify.datatypes

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScannerJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Scanner>() {
    /**
     * A key's position here is the index selectName returns, so this order must match the when
     * branches in fromJson, from 0 for delay through 11 for type.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("delay",
            "detect",
            "reset",
            "frequency",
            "hide_button",
            "max_attempts",
            "messages",
            "name",
            "scan_mode",
            "specifics",
            "timeout",
            "type")

    /**
     * Shared by delay, frequency and timeout, which are all boxed Long values, so a JSON null
     * reads as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "delay")

    // Qualifier annotations are looked up on this field by name
    @field:BrataviaAction
    private val nullableActionAtBrataviaActionAdapter:
            JsonAdapter<Action?> =
            moshi.adapter(Action::class.java,
            Types.getFieldJsonQualifierAnnotations(javaClass, "nullableActionAtBrataviaActionAdapter"),
            "detect")

    /**
     * Reads hide_button; a JSON null here makes fromJson throw instead of falling back to false.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "hideButton")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "maxAttempts")

    private val nullableMessagesAdapter: JsonAdapter<Messages?> =
            moshi.adapter(Messages::class.java, emptySet(), "messages")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableScanModeAdapter: JsonAdapter<ScanMode?> =
            moshi.adapter(ScanMode::class.java, emptySet(), "scanMode")

    private val nullableScannerSpecificsAdapter: JsonAdapter<ScannerSpecifics?> =
            moshi.adapter(ScannerSpecifics::class.java, emptySet(), "specifics")

    private val nullableScanTypeAdapter: JsonAdapter<ScanType?> =
            moshi.adapter(ScanType::class.java, emptySet(), "type")

    /**
     * Holds the reflected constructor after the first fromJson. Volatile makes a lookup stored by
     * one thread visible to others; concurrent first calls may each repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Scanner>? = null

    /**
     * The capacity 29 is the exact length of "GeneratedJsonAdapter(Scanner)".
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Scanner").append(')')
    }

    override fun fromJson(reader: JsonReader): Scanner {
        // Bit i set means constructor parameter i was absent and its Kotlin default applies.
        // Starting at -1 marks every parameter absent; only bit 4 (hideButton) and bit 5
        // (maxAttempts) are ever cleared.
        var mask0 = -1
        reader.beginObject()
        var delay: Long? = null
        var detect: Action? = null
        var reset: Action? = null
        var frequency: Long? = null
        // These are placeholders only. When a key is missing, its mask bit stays set and the
        // constructor substitutes the declared defaults false and 1, so this 0 for maxAttempts
        // never reaches the object.
        var hideButton: Boolean? = false
        var maxAttempts: Int? = 0
        var messages: Messages? = null
        var name: String? = null
        var scanMode: ScanMode? = null
        var specifics: ScannerSpecifics? = null
        var timeout: Long? = null
        var type: ScanType? = null
        while (reader.hasNext()) {
            // A duplicate key is read again, and the last value wins.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields in the
                    // input do not fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> delay = nullableLongAdapter.fromJson(reader)
                // detect and reset share the adapter built with the @BrataviaAction qualifier.
                1 -> detect = nullableActionAtBrataviaActionAdapter.fromJson(reader)
                2 -> reset = nullableActionAtBrataviaActionAdapter.fromJson(reader)
                3 -> frequency = nullableLongAdapter.fromJson(reader)
                4 -> {
                    // A JSON null throws an error naming both the property and the key; only a
                    // missing key falls back to the default.
                    hideButton = booleanAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("hideButton", "hide_button", reader)
                    // Value present, so the default for hideButton is not used
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                // Example: input {"max_attempts":3} clears bit 5, giving mask 0xffffffdf. Bit 4
                // stays set, so the object gets hideButton false by default and maxAttempts 3.
                5 -> {
                    maxAttempts = intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("maxAttempts", "max_attempts", reader)
                    // Value present, so the default for maxAttempts is not used
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> messages = nullableMessagesAdapter.fromJson(reader)
                7 -> name = nullableStringAdapter.fromJson(reader)
                8 -> scanMode = nullableScanModeAdapter.fromJson(reader)
                9 -> specifics = nullableScannerSpecificsAdapter.fromJson(reader)
                10 -> timeout = nullableLongAdapter.fromJson(reader)
                11 -> type = nullableScanTypeAdapter.fromJson(reader)
            }
        }
        reader.endObject()

        // The defaults constructor takes the twelve properties plus the Int mask and a marker
        // parameter. Its parameter types must match Scanner's declaration exactly, with primitives
        // for hideButton and maxAttempts, or getDeclaredConstructor throws.
        val localConstructor: Constructor<Scanner> = this.constructorRef ?: Scanner::class.java.getDeclaredConstructor(
            Long::class.javaObjectType,
            Action::class.java,
            Action::class.java,
            Long::class.javaObjectType,
            Boolean::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Messages::class.java,
            String::class.java,
            ScanMode::class.java,
            ScannerSpecifics::class.java,
            Long::class.javaObjectType,
            ScanType::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }

        // The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            delay,
            detect,
            reset,
            frequency,
            hideButton,
            maxAttempts,
            messages,
            name,
            scanMode,
            specifics,
            timeout,
            type,
            mask0,
            null
        )
    }

    /**
     * A null Scanner is rejected; a caller that needs null support wraps this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Scanner?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes all twelve keys in options order. Null values go through the nullable delegates,
        // so whether they appear in the output depends on the writer's null handling.
        writer.beginObject()
        writer.name("delay")
        nullableLongAdapter.toJson(writer, value.delay)
        writer.name("detect")
        nullableActionAtBrataviaActionAdapter.toJson(writer, value.detect)
        writer.name("reset")
        nullableActionAtBrataviaActionAdapter.toJson(writer, value.reset)
        writer.name("frequency")
        nullableLongAdapter.toJson(writer, value.frequency)
        writer.name("hide_button")
        booleanAdapter.toJson(writer, value.hideButton)
        writer.name("max_attempts")
        intAdapter.toJson(writer, value.maxAttempts)
        writer.name("messages")
        nullableMessagesAdapter.toJson(writer, value.messages)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("scan_mode")
        nullableScanModeAdapter.toJson(writer, value.scanMode)
        writer.name("specifics")
        nullableScannerSpecificsAdapter.toJson(writer, value.specifics)
        writer.name("timeout")
        nullableLongAdapter.toJson(writer, value.timeout)
        writer.name("type")
        nullableScanTypeAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
