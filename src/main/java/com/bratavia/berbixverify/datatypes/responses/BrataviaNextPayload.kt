/*
 * Pairs a next-step type with an optional verification payload, which sits under the JSON key
 * "payload", and is passed between Android components as a Parcelable.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaNextType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextPayload(
    val type: BrataviaNextType,
    @Json(name = "payload") val verification: BrataviaNextVerificationPayload?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The enum travels as its constant name and is rebuilt with valueOf, which throws if the
        // name no longer matches a constant.
        parcel.writeString(type.name)
        parcel.writeParcelable(verification, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BrataviaNextPayload> {
            override fun createFromParcel(parcel: Parcel) = BrataviaNextPayload(
                    BrataviaNextType.valueOf(parcel.readString()!!),
                    parcel.readParcelable(BrataviaNextPayload::class.java.classLoader))

            override fun newArray(size: Int) = arrayOfNulls<BrataviaNextPayload?>(size)
        }
    }
}
