/*
 * Holds an optional aspect ratio, read from the JSON key "aspect_ratio", and passes it between
 * Android components as a Parcelable.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScannerSpecifics(

	@Json(name = "aspect_ratio")
	val ratio: Float?
) :  Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		// A nullable Float cannot be written directly, so a leading int flag marks whether a float
		// follows; createFromParcel reads the flag first and must keep this same order.
		if(ratio != null) {
			parcel.writeInt(1)
			parcel.writeFloat(ratio)
		} else {
			parcel.writeInt(0)
		}

	}

	companion object {
		@JvmField val CREATOR = object : Parcelable.Creator<ScannerSpecifics> {
			override fun createFromParcel(input: Parcel): ScannerSpecifics {
				return ScannerSpecifics(
						if(input.readInt() != 0) input.readFloat() else null
				)
			}

			override fun newArray(size: Int): Array<ScannerSpecifics?> {
				return arrayOfNulls(size)
			}
		}
	}

}
