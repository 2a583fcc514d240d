/*
 * Enumerates face direction values for overlays, each mapped to a lowercase JSON name through
 * Moshi's @Json annotation.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class OverlayFaceDirection: Parcelable {
    @Json(name = "direct")
    DIRECT(),

    @Json(name = "left")
    LEFT(),

    @Json(name = "right")
    RIGHT(),

    @Json(name = "unknown")
    UNKNOWN();

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The constant name is what crosses the Parcel, so createFromParcel's valueOf must see the
        // same spelling; an unknown name throws.
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OverlayFaceDirection> {
        override fun createFromParcel(parcel: Parcel): OverlayFaceDirection {
            return OverlayFaceDirection.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OverlayFaceDirection?> {
            return arrayOfNulls(size)
        }
    }
}
