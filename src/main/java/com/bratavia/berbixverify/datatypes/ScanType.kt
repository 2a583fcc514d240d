/*
 * Lists five scan types, each mapped by Moshi to a lowercase JSON name such as pdf417 for PDF_417,
 * and lets a type be passed in a Parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class ScanType : Parcelable {
    @Json(name = "noop")
    NOOP,

    @Json(name = "document")
    DOCUMENT,

    @Json(name = "pdf417")
    PDF_417,

    @Json(name = "face")
    FACE,

    @Json(name = "unknown")
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ScanType> {
        override fun createFromParcel(parcel: Parcel): ScanType {
            // Reads back the constant name written by writeToParcel, e.g. PDF_417; valueOf throws
            // on a name that matches no constant.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ScanType?> {
            return arrayOfNulls(size)
        }
    }
}
