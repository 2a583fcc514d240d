/*
 * Photo ID step payload whose base type is fixed to PHOTOID. It wraps a nullable
 * BrataviaPhotoIDNextPayload, which is read from the JSON key "payload". For Parcels, it delegates
 * to that object's own writeToParcel and CREATOR.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextVerificationPhotoIDPayload(
        @Json(name = "payload") val photoID: BrataviaPhotoIDNextPayload?
) : BrataviaNextVerificationPayload(BrataviaVerificationType.PHOTOID) {
        override fun writeToParcel(dest: Parcel, flags: Int) {
                // An int flag of 1 or 0 goes before the nested fields, so a null photoID can be
                // recognised when reading.
                if (photoID != null) {
                        dest.writeInt(1)
                        photoID.writeToParcel(dest, 0)
                } else {
                        dest.writeInt(0)
                }
        }

        class Creator : Parcelable.Creator<BrataviaNextVerificationPhotoIDPayload> {
                override fun createFromParcel(source: Parcel): BrataviaNextVerificationPhotoIDPayload? {
                        return BrataviaNextVerificationPhotoIDPayload(
                                if (source.readInt() == 0) null else BrataviaPhotoIDNextPayload.CREATOR.createFromParcel(source)
                        )
                }

                override fun newArray(size: Int): Array<BrataviaNextVerificationPhotoIDPayload?>? {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<BrataviaNextVerificationPhotoIDPayload> = Creator()
        }
}
