/*
 * An action of type SCREEN that carries one nullable screen name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

data class ScreenAction(
		val screenName: String?) :
		Action(
				ActionType.SCREEN
		),
		Parcelable {
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// Only the name is parcelled; the SCREEN type is fixed by the constructor and is restored
		// that way on read.
		parcel.writeString(screenName)
	}

	companion object {
		@JvmField val CREATOR = object : Parcelable.Creator<ScreenAction> {
			override fun createFromParcel(parcel: Parcel) =
				ScreenAction(
						parcel.readString()
				)

			override fun newArray(size: Int) = arrayOfNulls<ScreenAction>(size)
		}
	}

}
