/*
 * Enumerates overlay kinds, which Moshi reads and writes by the lowercase names given in each
 * @Json annotation.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class OverlayType: Parcelable {
    @Json(name = "image")
    IMAGE(),

    @Json(name = "icon")
    ICON(),

    @Json(name = "face")
    FACE(),

    @Json(name = "scanner")
    SCANNER(),

    @Json(name = "unknown")
    UNKNOWN();

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcels carry the Kotlin constant name rather than the JSON name, and createFromParcel
        // maps it back with valueOf, which throws if it matches no constant.
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OverlayType> {
        override fun createFromParcel(parcel: Parcel): OverlayType {
            return OverlayType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OverlayType?> {
            return arrayOfNulls(size)
        }
    }
}
