/*
 * Represents a face overlay with an optional direction. It is built on Overlay with the type fixed
 * to FACE. Only the direction goes into a Parcel, and its JSON form comes from
 * FaceOverlayJsonAdapter.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FaceOverlay(val direction: OverlayFaceDirection?
) : Overlay(OverlayType.FACE) {
    companion object CREATOR : Parcelable.Creator<FaceOverlay> {
        override fun createFromParcel(parcel: Parcel): FaceOverlay {
            return FaceOverlay(parcel)
        }

        override fun newArray(size: Int): Array<FaceOverlay?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads a presence flag and then the direction's enum name, matching writeToParcel. A flag of
     * 0 gives a null direction.
     */
    constructor(parcel: Parcel) : this(
                    when(parcel.readInt() != 0) {
                true -> OverlayFaceDirection.valueOf(parcel.readString()!!)
                else -> null
            }) {
    }

    /**
     * Only the direction is written. The overlay type is fixed by the constructor, so it is not
     * stored.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        direction?.let {
            parcel.writeInt(1)
            parcel.writeString(direction.name) }
                ?: run {
                    parcel.writeInt(0)
                }
    }
}
