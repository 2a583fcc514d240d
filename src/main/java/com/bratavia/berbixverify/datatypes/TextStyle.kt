/*
 * Lists the text styles, with the lowercase names Moshi uses for them in JSON, and writes a style
 * to a Parcel as its Kotlin constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

public enum class TextStyle : Parcelable {
    @Json(name = "title")
    TITLE,

    @Json(name = "paragraph")
    PARAGRAPH,

    @Json(name = "bold")
    BOLD,

    @Json(name = "subtle")
    SUBTLE,

    @Json(name = "contrast")
    CONTRAST,

    @Json(name = "minimal")
    MINIMAL,

    @Json(name = "unknown")
    UNKNOWN;

    public companion object CREATOR : Parcelable.Creator<TextStyle> {
        /**
         * Reading back calls valueOf on the stored constant name, so a null string or an unknown
         * name throws.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)

        override fun newArray(size: Int): Array<TextStyle?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)
}
