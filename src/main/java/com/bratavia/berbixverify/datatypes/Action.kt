/*
 * Wraps a single ActionType in a Parcelable. writeToParcel stores only the constant's name, and
 * the CREATOR rebuilds a plain Action from it with enumValueOf, so reading fails if that name is
 * missing or unknown.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

open class Action(
    val actionType: ActionType,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(actionType.name)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Action> {
        override fun createFromParcel(source: Parcel): Action =
            Action(enumValueOf(source.readString()!!))

        override fun newArray(size: Int): Array<Action?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Action> = Creator()
    }
}
