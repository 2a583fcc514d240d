/*
 * Holds four optional footer strings and parcels them as four consecutive strings in center, left,
 * right, footnote order; each may be null, and createFromParcel must read them back in that same
 * order or the fields would swap.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Footer(
        val center: String?,
        val left: String?,
        val right: String?,
        val footnote: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(center)
        parcel.writeString(left)
        parcel.writeString(right)
        parcel.writeString(footnote)
    }

    companion object CREATOR : Parcelable.Creator<Footer> {
        override fun createFromParcel(parcel: Parcel): Footer {
            // Arguments are evaluated left to right, so the four reads line up with the four
            // writes.
            return Footer(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Footer?> {
            return arrayOfNulls(size)
        }
    }
}
