/*
 * Holds an overlay's optional icon and parcels it as a 0 or 1 presence flag, followed when 1 by
 * the enum constant's name. createFromParcel reads the flag first and, when it is nonzero,
 * rebuilds the constant from that name with valueOf.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IconOverlay(val icon: Icon?) : Overlay(OverlayType.ICON), Parcelable {
    companion object CREATOR : Parcelable.Creator<IconOverlay> {
        override fun createFromParcel(parcel: Parcel): IconOverlay = IconOverlay(
            parcel.readInt().let { if (it == 0) null else Icon.valueOf(parcel.readString()!!)}
        )

        override fun newArray(size: Int): Array<IconOverlay?> = arrayOfNulls(size)
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (icon == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(icon.name)
        }
    }
}
