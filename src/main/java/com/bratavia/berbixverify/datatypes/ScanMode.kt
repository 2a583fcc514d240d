/*
 * Lists four scan modes, each mapped by Moshi to a lowercase JSON name, and lets a mode be passed
 * in a Parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class ScanMode : Parcelable {
    @Json(name = "both")
    BOTH,

    @Json(name = "continous_only")
    CONTINOUS_ONLY,

    @Json(name = "single_only")
    SINGLE_ONLY,

    @Json(name = "unknown")
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The parcel holds the constant name, e.g. CONTINOUS_ONLY, not the JSON name, and
        // createFromParcel's valueOf throws on a name it doesn't know.
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<ScanMode> {
        override fun createFromParcel(parcel: Parcel): ScanMode {
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ScanMode?> {
            return arrayOfNulls(size)
        }
    }
}
