/*
 * Converts SessionCreationRequest to and from JSON with the keys "client_token", "mode" and
 * "direct". While reading, it records in a bit mask which defaulted keys were present. It then
 * builds the object through Kotlin's synthetic defaults constructor, which it finds once by
 * reflection and caches, so an absent mode or direct takes its declared default.
 */
package com.bratavia.berbixverify.datatypes.requests

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class SessionCreationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SessionCreationRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("client_token", "mode", "direct")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "clientToken")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mode")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "direct")

    @Volatile
    private var constructorRef: Constructor<SessionCreationRequest>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(SessionCreationRequest)"
    }

    override fun fromJson(reader: JsonReader): SessionCreationRequest {
        // With every bit set, each parameter starts out using its default. Reading a key clears
        // that parameter's bit.
        var mask0 = -1
        var clientToken: String? = null
        var mode: String? = null
        // This false starting value is never used when the key is absent, because bit 2 then stays
        // set and the constructor substitutes the default true.
        var direct: Boolean = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> clientToken = nullableStringAdapter.fromJson(reader)
                1 -> {
                    mode = stringAdapter.fromJson(reader)
                    if (mode == null) {
                        throw Util.unexpectedNull("mode", "mode", reader)
                    }
                    // Clears bit 1, which belongs to mode, so the value that was read replaces the
                    // "android" default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    direct = booleanAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("direct", "direct", reader)
                    // Clears bit 2, which belongs to direct, so the value that was read replaces
                    // the true default.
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
        val localConstructor: Constructor<SessionCreationRequest> = this.constructorRef ?:
                SessionCreationRequest::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Boolean::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker parameter. For example,
        // {"client_token":"t","direct":false} gives mask0 = -1 and 0xfffffffb, so mode keeps bit 1
        // set and becomes "android" while direct is false.
        return localConstructor.newInstance(
            clientToken,
            mode,
            direct,
            mask0,
            null
        )
    }

    /**
     * All three keys are always written, including defaulted values and a null client token.
     */
    override fun toJson(writer: JsonWriter, value: SessionCreationRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("client_token")
        nullableStringAdapter.toJson(writer, value.clientToken)
        writer.name("mode")
        stringAdapter.toJson(writer, value.mode)
        writer.name("direct")
        booleanAdapter.toJson(writer, value.direct)
        writer.endObject()
    }
}
