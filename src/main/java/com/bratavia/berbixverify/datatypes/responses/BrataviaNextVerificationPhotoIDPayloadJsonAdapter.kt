/*
 * Converts BrataviaNextVerificationPhotoIDPayload to and from a JSON object. Its single key,
 * "payload", holds the nested photo ID data, which a Moshi adapter for BrataviaPhotoIDNextPayload
 * handles.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

//THIS CLASS IS GENERATED
class BrataviaNextVerificationPhotoIDPayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaNextVerificationPhotoIDPayload>() {
  /**
   * The JSON name is "payload", not the Kotlin property name photoID, and selectName returns 0 for
   * it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("payload")

  private val photoIDAdapter: JsonAdapter<BrataviaPhotoIDNextPayload?> = moshi.adapter(BrataviaPhotoIDNextPayload::class.java,
      emptySet(), "photoID")

  override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("BrataviaNextVerificationPhotoIDPayload").append(')')
  }

  override fun fromJson(reader: JsonReader): BrataviaNextVerificationPhotoIDPayload {
    var photoID: BrataviaPhotoIDNextPayload? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // photoIDAdapter parses the nested object whole. If "payload" appears twice, the last one
        // wins.
        0 -> photoID = photoIDAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent "payload" key builds the object with a null photoID.
    return BrataviaNextVerificationPhotoIDPayload(
        photoID = photoID
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaNextVerificationPhotoIDPayload?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("payload")
    // The nested value is written under "payload", matching the key that fromJson reads.
    photoIDAdapter.toJson(writer, value.photoID)
    writer.endObject()
  }
}
