/*
 * Reads and writes BrataviaNextResponse through Moshi's streaming API, handing the nested next
 * object to the BrataviaNextPayload adapter obtained from Moshi and the token to a nullable string
 * adapter. Both fields are optional, so an empty object {} yields a response with next and token
 * both null. Writing always produces both keys, with JSON null for missing values.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import kotlin.collections.emptySet

class BrataviaNextResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BrataviaNextResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
            "next",
            "token"
    )

    private val nullableBrataviaNextPayloadAdapter: JsonAdapter<BrataviaNextPayload?> =
            moshi.adapter(
                    BrataviaNextPayload::class.java,
                    emptySet(),
                    "next"
            )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "token")

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("BrataviaNextResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BrataviaNextResponse {
        var brataviaNextPayload: BrataviaNextPayload? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Exceptions from the nested adapter are not caught here, so a malformed next
                    // object fails the whole response.
                    brataviaNextPayload = nullableBrataviaNextPayloadAdapter.fromJson(reader)
                }
                1 -> {
                    token = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // Keys other than next and token are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()
        return BrataviaNextResponse(
                next = brataviaNextPayload,
                token = token
        )
    }

    override fun toJson(writer: JsonWriter, value: BrataviaNextResponse?) {
        // A null response is refused outright instead of being written as JSON null.
        if (null == value) throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()

        writer.name("next")
        nullableBrataviaNextPayloadAdapter.toJson(writer, value.next)

        writer.name("token")
        nullableStringAdapter.toJson(writer, value.token)

        writer.endObject()
    }
}
