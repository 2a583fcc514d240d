/*
 * Lists the constraints an output value can carry, and Moshi maps each constant to its snake_case
 * JSON name through @Json.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class OutputConstraint : Parcelable {
    @Json(name = "formatted_date")
    FORMATTED_DATE(),

    @Json(name = "sane_date")
    SANE_DATE(),

    @Json(name = "past_date")
    PAST_DATE(),

    @Json(name = "not_empty")
    NOT_EMPTY(),

    @Json(name = "unknown")
    UNKNOWN();

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcels carry the Kotlin constant name, not the JSON name, so createFromParcel's valueOf
        // can match it; a name that is not a constant throws.
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OutputConstraint> {
        override fun createFromParcel(parcel: Parcel): OutputConstraint {
            return OutputConstraint.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OutputConstraint?> {
            return arrayOfNulls(size)
        }
    }
}
