/*
 * Describes an image output request made of a name, three nullable flags and an optional
 * constraint list. A generated Moshi adapter reads it from JSON, and as a Parcelable it can be
 * passed between Android components. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them: name, the three flags, then the constraints. Each nullable
 * value is preceded by a presence int, 1 when present and 0 when null, so null and false stay
 * distinct after a round trip.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageOutput(
        @Json(name = "name") override var name: String? = null,
        @Json(name = "include_extra") val includeExtra: Boolean?,
        @Json(name = "include_exif") val includeExif: Boolean?,
        @Json(name = "include_capture_method") val includeCaptureMethod: Boolean?,
        val constraints: List<OutputConstraint>?
): Output(OutputType.IMAGE), Parcelable {
    /**
     * Each nullable Boolean is read as a presence int followed by a value int; for example
     * includeExtra = false is stored as 1, 0 and reads back as false, while null is stored as a
     * single 0 and reads back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val constraints = ArrayList<OutputConstraint>(size)
                // Loops size times, so an empty list is written with size 0 and reads back as an
                // empty list rather than null.
                for (x in size downTo 1) {
                    // Constraints are stored by enum name, so valueOf throws if a stored name
                    // matches no OutputConstraint constant.
                    constraints.add(OutputConstraint.valueOf(parcel.readString()!!))
                }
                constraints
            } else {
                null
            }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)

        if (includeExtra != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (includeExtra) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (includeExif != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (includeExif) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        if (includeCaptureMethod != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (includeCaptureMethod) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        // Writes the presence int, then the count, then one name string per constraint, mirroring
        // the reading loop in the Parcel constructor.
        if (constraints != null) {
            parcel.writeInt(1)
            parcel.writeInt(constraints.size)
            for (constraint in constraints) {
                parcel.writeString(constraint.name)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageOutput> = object : Parcelable.Creator<ImageOutput> {
            override fun createFromParcel(parcel: Parcel): ImageOutput {
                return ImageOutput(parcel)
            }

            override fun newArray(size: Int): Array<ImageOutput?> {
                return arrayOfNulls(size)
            }
        }
    }
}
