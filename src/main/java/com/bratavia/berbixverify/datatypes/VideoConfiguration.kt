/*
 * Holds a capture width, height and frame rate, read from JSON with the frame_rate key and passed
 * between Android components as a Parcelable.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoConfiguration(
    val width: Int = 1920,
    val height: Int = 1080,
    @Json(name = "frame_rate") val frameRate: Int = 30
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes three ints in the order width, height, frameRate. createFromParcel reads them back by
     * position, so both orders must stay the same.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeInt(frameRate)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoConfiguration> {
            override fun createFromParcel(parcel: Parcel) = VideoConfiguration(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<VideoConfiguration>(size)
        }
    }
}
