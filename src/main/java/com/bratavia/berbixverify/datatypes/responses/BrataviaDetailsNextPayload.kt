/*
 * Carries a person's name parts plus birth and expiry dates, read from JSON through Moshi with
 * both dates going through the BrataviaDate qualifier, and passed between Android components as a
 * Parcelable. writeToParcel and the CREATOR below must handle the same five fields in the same
 * order.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaDate
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class BrataviaDetailsNextPayload(
    @Json(name = "given_name") val givenName: String?,
    @Json(name = "middle_name") val middleName: String?,
    @Json(name = "family_name") val familyName: String?,
    @BrataviaDate @Json(name = "date_of_birth") val dateOfBirth: Date?,
    @BrataviaDate @Json(name = "expiry_date") val expiryDate: Date?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(givenName)
        parcel.writeString(middleName)
        parcel.writeString(familyName)
        // Dates are written as Serializable objects, so a null date survives the round trip and
        // comes back as null.
        parcel.writeSerializable(dateOfBirth)
        parcel.writeSerializable(expiryDate)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BrataviaDetailsNextPayload> {
            // Reads the values back in exactly the order writeToParcel wrote them; swapping any
            // two reads would mix up fields.
            override fun createFromParcel(parcel: Parcel) = BrataviaDetailsNextPayload(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readSerializable() as Date?,
                    parcel.readSerializable() as Date?
            )

            override fun newArray(size: Int) = arrayOfNulls<BrataviaDetailsNextPayload?>(size)
        }
    }
}
