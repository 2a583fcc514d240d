/*
 * Lists the extractor kinds, and the @Json names give their lowercase JSON spellings. A single
 * constant can also be passed as a Parcelable, which stores it by its name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class ExtractorType : Parcelable {
    @Json(name = "full")
    FULL,
    @Json(name = "overlay")
    OVERLAY,
    @Json(name = "scanner")
    SCANNER,
    @Json(name = "unknown")
    UNKNOWN;

    companion object CREATOR : Parcelable.Creator<ExtractorType> {
        override fun createFromParcel(parcel: Parcel): ExtractorType {
            // Looks the constant up by the name that writeToParcel stored. A null or unknown name
            // throws.
            return ExtractorType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ExtractorType?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }
}
