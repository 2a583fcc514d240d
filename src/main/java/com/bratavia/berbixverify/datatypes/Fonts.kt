/*
 * Holds the primary and title font names, falling back to the declared defaults when not given,
 * and flattens them to a parcel as two strings in fixed order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Fonts(
        val primary: String = "Raleway",
        val title: String = "Literata"
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primary)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<Fonts> {
        override fun createFromParcel(parcel: Parcel): Fonts {
            // Reads must follow the write order, primary then title; the non-null assertions hold
            // because both fields are non-null strings when written.
            return Fonts(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Fonts?> {
            return arrayOfNulls(size)
        }
    }
}
