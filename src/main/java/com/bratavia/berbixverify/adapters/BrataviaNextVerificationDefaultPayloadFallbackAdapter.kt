/*
 * Reads a next-verification payload by trying a polymorphic subtype adapter first and, if that
 * throws, decoding the JSON with the plain payload adapter. After a successful subtype read, the
 * real reader skips the value so it stays aligned with the stream. Writing is not supported and
 * always throws.
 */
package com.bratavia.berbixverify.adapters

import com.bratavia.berbixverify.datatypes.responses.BrataviaNextVerificationPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

class BrataviaNextVerificationDefaultPayloadFallbackAdapter(
    val polymorphicJsonAdapter: JsonAdapter<*>?,
    val adapter: JsonAdapter<BrataviaNextVerificationPayload>,
    val moshi: Moshi
) : JsonAdapter<BrataviaNextVerificationPayload>(){

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): BrataviaNextVerificationPayload? {
        // A null polymorphicJsonAdapter makes the !! throw, and that is caught here too, so the
        // plain adapter is used.
        try {
            // The subtype reads a copy, so the fallback still starts at the payload's beginning.
            val payload = polymorphicJsonAdapter!!.fromJson(reader.peekJson()) as BrataviaNextVerificationPayload?
            reader.skipValue()
            return payload
        } catch (ex: Exception) {
            return adapter.fromJson(reader)
        }
    }

    override fun toJson(writer: JsonWriter, value: BrataviaNextVerificationPayload?) {
        throw IllegalStateException("Serialization to json of BrataviaNextVerificationPayload not implemented")
    }
}
