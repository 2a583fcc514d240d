/*
 * Lists the icon size choices, each tied to a dimension resource id, with the JSON name for each
 * given by @Json. Parcels carry the Kotlin constant name instead, which createFromParcel turns
 * back into the constant with valueOf.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.R
import com.squareup.moshi.Json

enum class IconSize(val iconsize: Int) : Parcelable {
    @Json(name = "extra_small")
    EXTRA_SMALL(R.dimen.icon_size_extra_small),

    @Json(name = "small")
    SMALL(R.dimen.icon_size_small),

    @Json(name = "medium")
    MEDIUM(R.dimen.icon_size_medium),

    @Json(name = "large")
    LARGE(R.dimen.icon_size_large),

    /**
     * This JSON name differs from the constant's own name, and only the JSON name is recognized in
     * JSON. Parcels use the constant name.
     */
    @Json(name = "ridiculously_large")
    RICULOUSLY_LARGE(R.dimen.icon_size_rediculously_large),

    /**
     * UNKNOWN reuses the medium dimension, so its iconsize value equals MEDIUM's.
     */
    @Json(name = "unknown")
    UNKNOWN(R.dimen.icon_size_medium);

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<IconSize> {
        override fun createFromParcel(parcel: Parcel): IconSize {
            return IconSize.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<IconSize?> {
            return arrayOfNulls(size)
        }
    }
}
