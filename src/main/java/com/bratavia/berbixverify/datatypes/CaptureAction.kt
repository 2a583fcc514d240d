/*
 * Represents an action of type CAPTURE that carries an optional capture name and parcels only that
 * string.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

data class CaptureAction(val capture: String?): Action(ActionType.CAPTURE),
        Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(capture)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<CaptureAction> = object : Parcelable.Creator<CaptureAction> {
            override fun createFromParcel(source: Parcel): CaptureAction {
                // The action type is not parceled; the constructor supplies CAPTURE again when the
                // string is read back.
                return CaptureAction(source.readString())
            }

            override fun newArray(size: Int): Array<CaptureAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
