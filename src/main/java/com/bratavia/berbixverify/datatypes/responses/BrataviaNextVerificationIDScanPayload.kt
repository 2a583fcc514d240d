/*
 * Maps the ID scan step of the next-verification response to and from Moshi JSON and an Android
 * Parcel, carrying one nullable string under the JSON key dummy.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextVerificationIDScanPayload(@Json(name = "dummy") val dummy: String?) :
	BrataviaNextVerificationPayload(BrataviaVerificationType.IDSCAN) {

	/**
	 * Only dummy is written, because the IDSCAN type is fixed by the constructor that
	 * createFromParcel calls.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(dummy)
	}

	companion object CREATOR :
		Parcelable.Creator<BrataviaNextVerificationIDScanPayload> {
		override fun createFromParcel(parcel: Parcel):
			BrataviaNextVerificationIDScanPayload {
			// Reads in the same order writeToParcel wrote, and a null written there comes back as
			// null.
			return BrataviaNextVerificationIDScanPayload(parcel.readString())
		}

		override fun newArray(size: Int): Array<BrataviaNextVerificationIDScanPayload?> {
			return arrayOfNulls(size)
		}
	}

}
