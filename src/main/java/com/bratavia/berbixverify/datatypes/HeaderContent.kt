/*
 * Carries the optional badge, icon, text and logo of one header slot and parcels them in that
 * order, storing the icon as a presence flag plus its enum constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class HeaderContent(
        val badge: String?,
        val icon: Icon?,
        val text: String?,
        val logo: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(badge)
        if (icon != null) {
            parcel.writeInt(1)
            // Writing the name rather than the ordinal lets valueOf rebuild the constant on read;
            // a name with no matching constant makes valueOf throw.
            parcel.writeString(icon.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(text)
        parcel.writeString(logo)
    }

    companion object CREATOR : Parcelable.Creator<HeaderContent> {
        override fun createFromParcel(parcel: Parcel): HeaderContent {
            return HeaderContent(
                    parcel.readString(),
                    if (parcel.readInt() != 0) Icon.valueOf(parcel.readString()!!) else null,
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<HeaderContent?> {
            return arrayOfNulls(size)
        }
    }
}
