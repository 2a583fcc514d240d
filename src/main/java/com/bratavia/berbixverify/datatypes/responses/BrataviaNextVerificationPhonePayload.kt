/*
 * Phone-step payload whose base type is fixed to PHONE by the superclass constructor call. It
 * carries one nullable dummy string through JSON and Parcel round trips.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextVerificationPhonePayload(
        @Json(name = "dummy") val dummy: String?
) : BrataviaNextVerificationPayload(BrataviaVerificationType.PHONE) {
        /**
         * Only dummy is written, without the base class's flag and type name. The type still comes
         * back because Creator rebuilds the object through the constructor, which sets PHONE.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(this.dummy)
        }

        class Creator : Parcelable.Creator<BrataviaNextVerificationPhonePayload> {
                override fun createFromParcel(source: Parcel): BrataviaNextVerificationPhonePayload? {
                        // Must read exactly the one string written above.
                        return BrataviaNextVerificationPhonePayload(source.readString())
                }

                override fun newArray(size: Int): Array<BrataviaNextVerificationPhonePayload?>? {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<BrataviaNextVerificationPhonePayload> = Creator()
        }
}
