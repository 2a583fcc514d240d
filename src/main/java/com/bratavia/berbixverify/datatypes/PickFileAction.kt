/*
 * An action of type PICK_FILE carrying one optional capture string, which is its whole Parcel
 * payload.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

data class PickFileAction(val capture: String?) :
    Action(ActionType.PICK_FILE), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null and readString returns it, so a null capture survives the round
        // trip.
        parcel.writeString(capture)
    }

    companion object CREATOR : Parcelable.Creator<PickFileAction> {
        override fun createFromParcel(parcel: Parcel): PickFileAction {
            return PickFileAction(parcel.readString())
        }

        override fun newArray(size: Int): Array<PickFileAction?> {
            return arrayOfNulls(size)
        }
    }
}
