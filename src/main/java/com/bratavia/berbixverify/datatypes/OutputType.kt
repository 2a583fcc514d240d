/*
 * Enumerates output kinds, each carrying its JSON spelling in jsonName as well as in the @Json
 * annotation that Moshi reads.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class OutputType(val jsonName: String) : Parcelable {
    @Json(name = "string")
    STRING("string"),

    @Json(name = "image")
    IMAGE("image"),

    @Json(name = "string[]")
    STRING_ARRAY("string[]"),

    @Json(name = "unknown")
    UNKNOWN("unknown");

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcels use the constant name, not jsonName, and createFromParcel rebuilds the constant
        // with valueOf, which throws for unknown names.
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OutputType> {
        override fun createFromParcel(parcel: Parcel): OutputType {
            return OutputType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OutputType?> {
            return arrayOfNulls(size)
        }
    }
}
