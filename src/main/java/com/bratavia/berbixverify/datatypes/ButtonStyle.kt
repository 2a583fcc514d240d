/*
 * Lists the button styles. Moshi uses the @Json names, while a Parcel stores the Kotlin constant
 * name and CREATOR restores it with valueOf, so the two forms can be renamed separately.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Describes the possible button component styles.
 */
enum class ButtonStyle : Parcelable {
    @Json(name = "primary") PRIMARY,
    @Json(name = "secondary") SECONDARY,
    @Json(name = "unknown") UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ButtonStyle> = object : Parcelable.Creator<ButtonStyle> {
            override fun createFromParcel(source: Parcel): ButtonStyle {
                // A name with no matching constant makes valueOf throw.
                return valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<ButtonStyle?> {
                return arrayOfNulls(size)
            }
        }
    }
}
