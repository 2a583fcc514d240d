/*
 * Wraps the details step's nested payload, taken from the JSON key payload, so it can cross a
 * Parcel as a next-verification payload of type DETAILS.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.types.BrataviaVerificationType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaNextVerificationDetailsPayload(@Json(name = "payload") val details: BrataviaDetailsNextPayload?) :
	BrataviaNextVerificationPayload(BrataviaVerificationType.DETAILS) {

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// An int flag comes first: 1 followed by the nested payload's own fields, or only 0 when
		// details is null.
		if (details != null) {
			parcel.writeInt(1)
			details.writeToParcel(parcel, 0)
		} else
			parcel.writeInt(0)
	}

	companion object CREATOR :
		Parcelable.Creator<BrataviaNextVerificationDetailsPayload> {
		override fun createFromParcel(parcel: Parcel):
			BrataviaNextVerificationDetailsPayload {
			// Reads the flag first, and any nonzero value passes the rest of the parcel to
			// BrataviaDetailsNextPayload.CREATOR, so that reader must match the nested
			// writeToParcel order.
			return BrataviaNextVerificationDetailsPayload(
				if (parcel.readInt() != 0) BrataviaDetailsNextPayload.CREATOR.createFromParcel(
					parcel) else null)
		}

		override fun newArray(size: Int): Array<BrataviaNextVerificationDetailsPayload?> {
			return arrayOfNulls(size)
		}
	}
}
