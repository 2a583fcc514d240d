/*
 * Wraps an optional resource string as a parcelable FETCH action; the parcel holds only that one
 * string, written and read back in the same single slot, so a null resource survives the round
 * trip.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

data class FetchAction(
        val resource: String?
) : Action(ActionType.FETCH), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resource)
    }

    companion object CREATOR : Parcelable.Creator<FetchAction> {
        override fun createFromParcel(parcel: Parcel): FetchAction {
            return FetchAction(parcel.readString())
        }

        override fun newArray(size: Int): Array<FetchAction?> {
            return arrayOfNulls(size)
        }
    }
}
