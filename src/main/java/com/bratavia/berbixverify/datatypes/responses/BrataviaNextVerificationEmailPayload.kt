/*
 * Maps the email step of the next-verification response to and from Moshi JSON and an Android
 * Parcel, carrying one nullable string under the JSON key dummy.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextVerificationEmailPayload(@Json(name = "dummy") val dummy: String?) :
	BrataviaNextVerificationPayload(BrataviaVerificationType.EMAIL) {

	/**
	 * Only dummy is written, because the EMAIL type is fixed by the constructor that
	 * createFromParcel calls.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(dummy)
	}

	companion object CREATOR :
		Parcelable.Creator<BrataviaNextVerificationEmailPayload> {
		override fun createFromParcel(parcel: Parcel):
			BrataviaNextVerificationEmailPayload {
			// Reads in the same order writeToParcel wrote, and a null written there comes back as
			// null.
			return BrataviaNextVerificationEmailPayload(parcel.readString())
		}

		override fun newArray(size: Int): Array<BrataviaNextVerificationEmailPayload?> {
			return arrayOfNulls(size)
		}
	}

}
