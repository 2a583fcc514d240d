/*
 * Reads and writes Output as JSON with Moshi, where type is required and name is optional.
 * fromJson records which optional fields appeared in a bit mask. It hands that mask to Output's
 * Kotlin default-arguments constructor, which it finds by reflection and caches, so an absent name
 * gets the class default.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class OutputJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Output>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "name")

    private val outputTypeAdapter: JsonAdapter<OutputType> =
        moshi.adapter(OutputType::class.java, emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(Output)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Output {
        var type: OutputType? = null
        var name: String? = null
        // All bits set means every defaultable parameter takes its default; bit 1 belongs to name,
        // the second parameter.
        var mask0: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type =
                        outputTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                }
                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 1 marks name as supplied: {"type":"image","name":"x"} leaves
                    // mask0 at -3 and passes "x", while omitting name leaves -1 and the default
                    // null is used.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        var constructorRef = this.constructorRef
        // The reflective lookup normally runs once; two threads racing here each store an
        // equivalent Constructor.
        if (constructorRef == null) {
            constructorRef = Output::class.java.getDeclaredConstructor(OutputType::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = constructorRef
        }
        return constructorRef.newInstance(
            type ?: throw Util.missingProperty("type", "type", reader),
            name,
            mask0,
            null
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Output?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        outputTypeAdapter.toJson(writer, value.type)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<Output>? = null
}
