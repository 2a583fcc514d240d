/*
 * Carries a theme's name, fonts and colors and writes them to a Parcel in that order. The name is
 * a nullable string. Fonts is always written through its own parceling. Colors follows an int
 * flag: 1 before the nested data, or 0 for null.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * Represents the theme information
 */
@JsonClass(generateAdapter = true)
public data class V1Theme(
    val name: String?,
    val fonts: Fonts = Fonts(),
    val colors: Colors?,
) : Parcelable {
    public companion object CREATOR : Parcelable.Creator<V1Theme> {
        override fun createFromParcel(parcel: Parcel): V1Theme {
            return V1Theme(
                name = parcel.readString(),
                fonts = Fonts.CREATOR.createFromParcel(parcel),
                colors = if (parcel.readInt() != 0) {
                    Colors.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<V1Theme?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        fonts.writeToParcel(dest, 0)
        if (colors != null) {
            dest.writeInt(1)
            colors.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }
}
