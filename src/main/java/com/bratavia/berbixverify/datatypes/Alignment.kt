/*
 * Lists the alignments a component can take. Moshi maps them to lowercase JSON names through
 * @Json, whereas a Parcel stores the Kotlin name, so CENTER is written as CENTER and enumValueOf
 * rejects any name not listed here.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class Alignment : Parcelable {
    @Json(name = "center") CENTER,
    @Json(name = "left") LEFT,
    @Json(name = "right") RIGHT,
    @Json(name = "unknown") UNKNOWN;

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Alignment> {
        override fun createFromParcel(source: Parcel): Alignment =
            enumValueOf(source.readString()!!)

        override fun newArray(size: Int): Array<Alignment?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Alignment> = Creator()
    }
}
