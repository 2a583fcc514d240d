/*
 * Holds a label and a value, both optional strings. Moshi converts it to and from JSON through
 * DropdownItemJsonAdapter, and Android passes it as a Parcelable. The parcel constructor reads the
 * two strings in the same order that writeToParcel writes them, so label comes first and value
 * second.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DropdownItem(val label: String?,
                        val value: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<DropdownItem> {
        override fun createFromParcel(parcel: Parcel): DropdownItem {
            return DropdownItem(parcel)
        }

        override fun newArray(size: Int): Array<DropdownItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads label and then value. If this order differs from writeToParcel, the two fields come
     * back swapped.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }
}
