/*
 * Maps the address step of the next-verification response to and from Moshi JSON and an Android
 * Parcel, carrying one nullable string under the JSON key dummy.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextVerificationAddressPayload(@Json(name = "dummy") val dummy: String?) :
    BrataviaNextVerificationPayload(BrataviaVerificationType.ADDRESS) {

	/**
	 * Only dummy is written, because the ADDRESS type is restored by the constructor that
	 * createFromParcel calls.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(dummy)
	}

	companion object CREATOR :
		Parcelable.Creator<BrataviaNextVerificationAddressPayload> {
		override fun createFromParcel(parcel: Parcel):
			BrataviaNextVerificationAddressPayload {
			// Reads in the same order writeToParcel wrote, and a null written there comes back as
			// null.
			return BrataviaNextVerificationAddressPayload(parcel.readString())
		}

		override fun newArray(size: Int): Array<BrataviaNextVerificationAddressPayload?> {
			return arrayOfNulls(size)
		}
	}

}
