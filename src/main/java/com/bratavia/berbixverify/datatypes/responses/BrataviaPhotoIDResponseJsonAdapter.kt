/*
 * Converts BrataviaPhotoIDResponse to and from a JSON object with snake_case keys. Each field's
 * value is handed to an adapter that is fetched from the Moshi instance once, at construction.
 * fromJson reads the object's entries, maps each key through options to an index and keeps the
 * decoded value in a local variable; only after the object closes does it build the response,
 * throwing if a required field never arrived. toJson writes all thirteen keys in a fixed order.
 * next, liveness_challenge and resolutions may be null or absent, and every other field is
 * required and non-null.
 */
package com.bratavia.berbixverify.datatypes.responses

import com.bratavia.berbixverify.types.BrataviaBackType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BrataviaPhotoIDResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BrataviaPhotoIDResponse>() {

  /**
   * Each key's position here is the index selectName returns, so the when branches in fromJson
   * depend on this exact order. For example, "status" is index 6, and inserting a key before it
   * would shift every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("next", "id", "front_status",
      "back_status", "selfie_status", "liveness_status", "status", "id_collection_type",
      "back_format", "liveness_challenge", "selfie_consent", "skip_scanner", "resolutions")

  private val nullableBrataviaNextPayloadAdapter: JsonAdapter<BrataviaNextPayload?> =
      moshi.adapter(BrataviaNextPayload::class.java, emptySet(), "next")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  /**
   * This one Int adapter serves all five status fields, and the third argument only names the
   * property in Moshi's error reporting.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "frontStatus")

  /**
   * This adapter is shared by id_collection_type and selfie_consent, which are both required.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "idCollectionType")

  private val brataviaBackTypeAdapter: JsonAdapter<BrataviaBackType> =
      moshi.adapter(BrataviaBackType::class.java, emptySet(), "backFormat")

  /**
   * This nullable view of String is used only for liveness_challenge, so an explicit JSON null is
   * accepted there.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "livenessChallenge")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "skipScanner")

  private val nullableBrataviaResolutionsAdapter: JsonAdapter<BrataviaResolutions?> =
      moshi.adapter(BrataviaResolutions::class.java, emptySet(), "resolutions")

  override fun toString(): String = "GeneratedJsonAdapter(BrataviaPhotoIDResponse)"

  /**
   * Every local starts as null, so after the loop a null means the key never appeared. The checks
   * in the constructor call turn that into a missing-property error, while the checks in each
   * branch reject an explicit null.
   */
  override fun fromJson(reader: JsonReader): BrataviaPhotoIDResponse {
    var next: BrataviaNextPayload? = null
    var id: Long? = null
    var frontStatus: Int? = null
    var backStatus: Int? = null
    var selfieStatus: Int? = null
    var livenessStatus: Int? = null
    var status: Int? = null
    var idCollectionType: String? = null
    var backFormat: BrataviaBackType? = null
    var livenessChallenge: String? = null
    var selfieConsent: String? = null
    var skipScanner: Boolean? = null
    var resolutions: BrataviaResolutions? = null
    reader.beginObject()
    // Keys may arrive in any order, and a repeated key overwrites the earlier value, so
    // {"id":1,"id":2} yields id 2.
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        // This field is nullable, so both an explicit null and a missing key leave next as null
        // without an error.
        0 -> next = this.nullableBrataviaNextPayloadAdapter.fromJson(reader)
        // An explicit "id": null fails right here, and the error names both the Kotlin property
        // and the JSON key.
        1 -> id = this.longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        2 -> frontStatus = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "frontStatus", "front_status", reader)
        3 -> backStatus = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("backStatus",
            "back_status", reader)
        4 -> selfieStatus = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "selfieStatus", "selfie_status", reader)
        5 -> livenessStatus = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "livenessStatus", "liveness_status", reader)
        6 -> status = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        7 -> idCollectionType = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("idCollectionType", "id_collection_type", reader)
        8 -> backFormat = this.brataviaBackTypeAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("backFormat", "back_format", reader)
        9 -> livenessChallenge = this.nullableStringAdapter.fromJson(reader)
        10 -> selfieConsent = this.stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("selfieConsent", "selfie_consent", reader)
        11 -> skipScanner = this.booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("skipScanner", "skip_scanner", reader)
        12 -> resolutions = this.nullableBrataviaResolutionsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value has to be skipped as well, or the reader would not be positioned at the next
          // name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The elvis checks run in argument order, so if both id and status are absent, the error names
    // id.
    return BrataviaPhotoIDResponse(
        next = next,
        id = id ?: throw Util.missingProperty("id", "id", reader),
        frontStatus = frontStatus ?: throw Util.missingProperty("frontStatus", "front_status",
            reader),
        backStatus = backStatus ?: throw Util.missingProperty("backStatus", "back_status", reader),
        selfieStatus = selfieStatus ?: throw Util.missingProperty("selfieStatus", "selfie_status",
            reader),
        livenessStatus = livenessStatus ?: throw Util.missingProperty("livenessStatus",
            "liveness_status", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        idCollectionType = idCollectionType ?: throw Util.missingProperty("idCollectionType",
            "id_collection_type", reader),
        backFormat = backFormat ?: throw Util.missingProperty("backFormat", "back_format", reader),
        livenessChallenge = livenessChallenge,
        selfieConsent = selfieConsent ?: throw Util.missingProperty("selfieConsent",
            "selfie_consent", reader),
        skipScanner = skipScanner ?: throw Util.missingProperty("skipScanner", "skip_scanner",
            reader),
        resolutions = resolutions
    )
  }

  override fun toJson(writer: JsonWriter, value: BrataviaPhotoIDResponse?) {
    if (value == null) {
      // A null top-level value is rejected, not written, and the message points callers to
      // nullSafe().
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is named, even when a nullable field holds null, and the writer's serializeNulls
    // setting decides whether those null entries appear in the output.
    writer.beginObject()
    writer.name("next")
    this.nullableBrataviaNextPayloadAdapter.toJson(writer, value.next)
    writer.name("id")
    this.longAdapter.toJson(writer, value.id)
    writer.name("front_status")
    this.intAdapter.toJson(writer, value.frontStatus)
    writer.name("back_status")
    this.intAdapter.toJson(writer, value.backStatus)
    writer.name("selfie_status")
    this.intAdapter.toJson(writer, value.selfieStatus)
    writer.name("liveness_status")
    this.intAdapter.toJson(writer, value.livenessStatus)
    writer.name("status")
    this.intAdapter.toJson(writer, value.status)
    writer.name("id_collection_type")
    this.stringAdapter.toJson(writer, value.idCollectionType)
    writer.name("back_format")
    this.brataviaBackTypeAdapter.toJson(writer, value.backFormat)
    writer.name("liveness_challenge")
    this.nullableStringAdapter.toJson(writer, value.livenessChallenge)
    writer.name("selfie_consent")
    this.stringAdapter.toJson(writer, value.selfieConsent)
    writer.name("skip_scanner")
    this.booleanAdapter.toJson(writer, value.skipScanner)
    writer.name("resolutions")
    this.nullableBrataviaResolutionsAdapter.toJson(writer, value.resolutions)
    writer.endObject()
  }
}
