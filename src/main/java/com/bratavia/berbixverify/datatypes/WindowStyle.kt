/*
 * Lists the window shapes. @Json maps them to lower-case names in JSON, and a Parcel carries them
 * as the constant's name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class WindowStyle : Parcelable {
    @Json(name = "rectangle") RECTANGLE,
    @Json(name = "circle") CIRCLE,
    @Json(name = "unknown") UNKNOWN;

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WindowStyle> {
            // valueOf expects the upper-case constant name written by writeToParcel, not the JSON
            // name.
            override fun createFromParcel(parcel: Parcel) = WindowStyle.valueOf(parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<WindowStyle>(size)
        }
    }
}
