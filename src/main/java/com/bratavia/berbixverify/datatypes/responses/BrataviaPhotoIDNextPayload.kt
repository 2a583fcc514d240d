/*
 * Carries the options for the next photo-ID step. Moshi reads it from JSON, and Android passes it
 * between components as a Parcelable. Every field may be null, so writeToParcel and CREATOR share
 * one scheme: an int presence flag comes before each value. The read order in createFromParcel
 * must match the write order exactly, or every later field is read from the wrong slot.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaIDType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaPhotoIDNextPayload(

    @param:Json(name = "id_types")
    val idTypes: BrataviaIDType?,

    @param:Json(name = "selfie_match")
    val selfieMatch: Boolean?,

    @param:Json(name = "barcode_timeout")
    val barcodeTimeout: Int?,

    @param:Json(name = "has_phone")
    val hasPhone: Boolean?,

    @param:Json(name = "seeded_phone")
    val seededPhone: String?,

    @param:Json(name = "liveness_check")
    val livenessCheck: Boolean?,

    val resolutions: BrataviaResolutions?
) : Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor or other special object for the parcel to
     * mark.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // Each nullable field is written as a flag and then its value. A present value writes 1
        // followed by the value, and null writes 0 alone, so the reader knows whether a second
        // value follows.
        if (idTypes != null) {
            writeInt(1)
            // The enum travels by its constant name and is rebuilt with valueOf, so reading
            // depends on the writer and reader using the same constant names.
            writeString(idTypes.name)
        } else {
            writeInt(0)
        }
        if (selfieMatch != null) {
            writeInt(1)
            // Booleans are stored as ints. For example, selfieMatch = false writes 1 then 0, while
            // a null selfieMatch writes only 0.
            writeInt(if (selfieMatch) 1 else 0)
        } else {
            writeInt(0)
        }
        if (barcodeTimeout != null) {
            writeInt(1)
            writeInt(barcodeTimeout)
        } else {
            writeInt(0)
        }
        if (hasPhone != null) {
            writeInt(1)
            writeInt(if (hasPhone) 1 else 0)
        } else {
            writeInt(0)
        }
        // There is no flag here because writeString stores null itself and readString returns it,
        // so seededPhone takes a single slot.
        writeString(seededPhone)
        if (livenessCheck != null) {
            writeInt(1)
            writeInt(if (livenessCheck) 1 else 0)
        } else {
            writeInt(0)
        }
        if (resolutions != null) {
            writeInt(1)
            // The nested object writes its own fields inline at this point, and the reader passes
            // the same parcel to BrataviaResolutions.CREATOR at the matching position.
            resolutions.writeToParcel(this, 0)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @field:JvmField
        val CREATOR: Parcelable.Creator<BrataviaPhotoIDNextPayload> =
            object : Parcelable.Creator<BrataviaPhotoIDNextPayload> {
                // Kotlin evaluates the named arguments left to right as written, which keeps the
                // reads in the order of writeToParcel. Tracing selfieMatch = false: the first
                // readInt gives 1, so a second readInt gives 0, and the result is false.
                override fun createFromParcel(parcel: Parcel) =
                    BrataviaPhotoIDNextPayload(
                        idTypes = if (parcel.readInt() != 0) {
                            // After a flag of 1 the writer always stored a non-null name, and the
                            // !! relies on that.
                            BrataviaIDType.valueOf(parcel.readString()!!)
                        } else {
                            null
                        },
                        selfieMatch = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        barcodeTimeout = if (parcel.readInt() != 0) parcel.readInt() else null,
                        hasPhone = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        seededPhone = parcel.readString(),
                        livenessCheck = if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        resolutions = if (
                        parcel.readInt() != 0
                    ) {
                            BrataviaResolutions.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        }
                    )

                // Supplies an empty typed array of the requested size for unparcelling several
                // payloads at once.
                override fun newArray(size: Int): Array<BrataviaPhotoIDNextPayload?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
