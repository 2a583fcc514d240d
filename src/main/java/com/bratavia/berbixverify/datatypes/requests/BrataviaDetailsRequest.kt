/*
 * Holds five nullable identity-document strings that Moshi maps to snake_case JSON keys and
 * Android can pass through a Parcel.
 */
package com.bratavia.berbixverify.datatypes.requests

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaDetailsRequest(
    @Json(name = "given_name") val givenName: String?,
    @Json(name = "middle_name") val middleName: String?,
    @Json(name = "family_name") val familyName: String?,
    @Json(name = "date_of_birth") val dateOfBirth: String?,
    @Json(name = "expiry_date") val expiryDate: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes the fields in constructor order because a Parcel stores no field names; any change in
     * order must be made in createFromParcel as well, or values will land in the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(givenName)
        dest.writeString(middleName)
        dest.writeString(familyName)
        dest.writeString(dateOfBirth)
        dest.writeString(expiryDate)
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<BrataviaDetailsRequest> {
        override fun createFromParcel(parcel: Parcel): BrataviaDetailsRequest {
            // Reads the five strings in the same order writeToParcel wrote them, and null entries
            // come back as null.
            return BrataviaDetailsRequest(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<BrataviaDetailsRequest?> = arrayOfNulls(size)
    }
}
