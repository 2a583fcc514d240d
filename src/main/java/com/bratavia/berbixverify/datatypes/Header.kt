/*
 * Holds up to three optional HeaderContent slots and parcels them by hand. Each slot is written as
 * an Int presence flag, 1 or 0, followed by the content's own fields only when it is present.
 * createFromParcel reads the flag and content back slot by slot in the order center, left, right.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Header(
        val center: HeaderContent?,
        val left: HeaderContent?,
        val right: HeaderContent?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Without the flag, a reader could not tell an absent slot from the start of the next
            // slot's data.
            if (center != null) {
                writeInt(1)
                center.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            if (left != null) {
                writeInt(1)
                left.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }

            if (right != null) {

                writeInt(1)
                right.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<Header> {
        override fun createFromParcel(parcel: Parcel): Header {
            // Named arguments are evaluated in the order written, which keeps each flag read
            // paired with its slot; any nonzero flag counts as present.
            return Header(
                    center = if (parcel.readInt() != 0) HeaderContent.CREATOR.createFromParcel(parcel) else null,
                    left = if (parcel.readInt() != 0) HeaderContent.CREATOR.createFromParcel(parcel) else null,
                    right = if (parcel.readInt() != 0) HeaderContent.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<Header?> {
            return arrayOfNulls(size)
        }
    }
}
