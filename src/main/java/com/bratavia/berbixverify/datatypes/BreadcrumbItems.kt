/*
 * Holds one breadcrumb entry that Moshi builds from JSON through the generated adapter and that
 * Android carries in a Parcel. The Parcel constructor must read in the order writeToParcel writes:
 * counter, label, then a flag int and the state name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * Describes a value that makes up a breadcrumb bar.
 */

@JsonClass(generateAdapter = true)
data class BreadcrumbItems(
    val counter: String?,
    val label: String?,
    val state: BreadcrumbState?
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
            (if (source.readInt() != 0) BreadcrumbState.valueOf(source.readString()!!) else null)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(counter)
        dest.writeString(label)
        // The flag lets a null state round-trip, since valueOf cannot take null; reading back 0
        // gives a null state.
        if (state != null) {
            dest.writeInt(1)
            dest.writeString(state.name)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BreadcrumbItems> = object : Parcelable.Creator<BreadcrumbItems> {
            override fun createFromParcel(source: Parcel): BreadcrumbItems = BreadcrumbItems(source)
            override fun newArray(size: Int): Array<BreadcrumbItems?> = arrayOfNulls(size)
        }
    }
}
