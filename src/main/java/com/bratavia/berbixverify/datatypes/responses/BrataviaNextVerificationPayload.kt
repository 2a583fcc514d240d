/*
 * Holds the verification type for a next step, which is read from JSON through its generated
 * adapter and passed between Android components as a Parcel. The nested Creator, exposed as
 * CREATOR, rebuilds the object by reading fields in the same order that writeToParcel writes them.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class BrataviaNextVerificationPayload(
        @property:Json(name = "type") val type: BrataviaVerificationType?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading int flag of 1 or 0 marks whether a type name follows, so a null type comes
        // back as null.
        if (type != null) {
            dest.writeInt(1)
            dest.writeString(type.name)
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<BrataviaNextVerificationPayload> {
        override fun createFromParcel(source: Parcel): BrataviaNextVerificationPayload? {
            // The stored name must match a BrataviaVerificationType constant, or valueOf throws.
            return BrataviaNextVerificationPayload(
                    if (source.readInt() != 0) BrataviaVerificationType.valueOf(source.readString()!!) else null
            )
        }
        override fun newArray(size: Int): Array<BrataviaNextVerificationPayload?>? {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrataviaNextVerificationPayload> = Creator()
    }
}
