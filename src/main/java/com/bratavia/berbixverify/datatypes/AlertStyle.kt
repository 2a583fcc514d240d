/*
 * Lists the alert styles. Their JSON forms are the lowercase names set by @Json, while the
 * Parcelable form is the Kotlin constant name, such as DANGER, which enumValueOf reads back and
 * rejects if missing or unknown.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class AlertStyle : Parcelable {
    @Json(name = "success") SUCCESS,
    @Json(name = "danger") DANGER,
    @Json(name = "unknown") UNKNOWN;

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<AlertStyle> {
        override fun createFromParcel(source: Parcel): AlertStyle =
            enumValueOf(source.readString()!!)

        override fun newArray(size: Int): Array<AlertStyle?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlertStyle> = Creator()
    }
}
