/*
 * Reads and writes StringOutput as a JSON object with the keys name, initial_value and
 * constraints, using adapters taken from the Moshi instance at construction. fromJson gathers the
 * values into locals and records in a bit mask whether name was present. It then builds the object
 * through a default-argument constructor, found by reflection and cached after the first call.
 * toJson writes all three keys in a fixed order.
 */
package com.bratavia.berbixverify.datatypes

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.`internal`.Util
import java.lang.reflect.Constructor

public class StringOutputJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<StringOutput>() {
    /**
     * selectName returns a key's position in this list, so this order fixes the branch numbers in
     * fromJson; a key not listed gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "name",
        "initial_value",
        "constraints",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableListOfOutputConstraintAdapter:
        JsonAdapter<List<OutputConstraint>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java, OutputConstraint::class.java),
        emptySet(),
        "constraints",
    )

    /**
     * Caches the reflective lookup; concurrent first calls may each look it up, and all of them
     * get the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<StringOutput>? = null

    /**
     * Capacity 34 is the exact length of the result: a 21-character prefix, the 12-character class
     * name and the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("StringOutput").append(')')
    }

    override fun fromJson(reader: JsonReader): StringOutput {
        var name: String? = null
        var initialValue: String? = null
        var constraints: List<OutputConstraint>? = null
        // All bits set means every parameter takes its default; reading name turns -1 into -2, so
        // bit 0 is clear. A JSON null under name clears the bit too, so null is passed instead of
        // the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    // Clear the bit so the constructor uses the read value instead of its default.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> initialValue = nullableStringAdapter.fromJson(reader)
                2 -> constraints = nullableListOfOutputConstraintAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter list picks the default-argument constructor: the three properties, then
        // the int mask and the marker type, which the trailing null argument fills.
        val localConstructor: Constructor<StringOutput> = this.constructorRef
            ?: StringOutput::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            name,
            initialValue,
            constraints,
            mask0,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: StringOutput?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("initial_value")
        nullableStringAdapter.toJson(writer, value.initialValue)
        writer.name("constraints")
        nullableListOfOutputConstraintAdapter.toJson(writer, value.constraints)
        writer.endObject()
    }
}
