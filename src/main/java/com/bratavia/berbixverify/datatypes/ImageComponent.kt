/*
 * Holds an image component's fallback and source images plus an optional maximum height, and
 * parcels them in that field order. Each field is preceded by a 0 or 1 presence flag. Image
 * sources write their data inline through their own writeToParcel and are read back with
 * ImageSource.CREATOR, so those two must agree on layout for the fields after fallback to line up.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaImageSource
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageComponent(
    @BrataviaImageSource val fallback: ImageSource?,
    @Json(name = "max_height") val maxHeight: Int?,
    @BrataviaImageSource val source: ImageSource?
) : Component(BrataviaComponentType.IMAGE), Parcelable {
    companion object CREATOR : Parcelable.Creator<ImageComponent> {
        /**
         * Reads follow the write order fallback, maxHeight, source. A flag of 0 gives null and
         * consumes nothing further from the parcel.
         */
        override fun createFromParcel(parcel: Parcel): ImageComponent = ImageComponent(
            parcel.readInt().let { if (it == 0) null else ImageSource.CREATOR.createFromParcel(parcel)},
            parcel.readInt().let { if (it == 0) null else parcel.readInt()},
            parcel.readInt().let { if (it == 0) null else ImageSource.CREATOR.createFromParcel(parcel)}
        )


        override fun newArray(size: Int): Array<ImageComponent?> = arrayOfNulls(size)
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (fallback == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The image sources are written with flags 0 rather than the caller's flags.
            fallback.writeToParcel(parcel, 0)
        }
        if (maxHeight == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(maxHeight)
        }
        if (source == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            source.writeToParcel(parcel, 0)
        }
    }
}
