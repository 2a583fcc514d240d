/*
 * Defines an Overlay of type SCANNER that carries only a nullable string. It is read from and
 * written to JSON through a generated adapter, and to a Parcel as that single string.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScannerOverlay(
        val dummy: String?
) : Overlay(OverlayType.SCANNER), Parcelable {

    /**
     * Reads the one string that writeToParcel writes, so the two must stay in step.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dummy)
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<ScannerOverlay> {
            override fun createFromParcel(parcel: Parcel): ScannerOverlay = ScannerOverlay(parcel)
            override fun newArray(size: Int): Array<ScannerOverlay?> = arrayOfNulls(size)
        }
    }
}
