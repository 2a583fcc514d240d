/*
 * Holds an optional camera direction and a video configuration, parsed from JSON by Moshi and
 * passed between Android components as a Parcelable. Parceling writes a 1/0 presence flag, then
 * the direction's enum name only after a 1, then the video configuration, and the CREATOR reads
 * them back in that order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Camera(
    val direction: CameraDirection?,
    @Json(name = "video_configuration") val videoConfiguration: VideoConfiguration =
        VideoConfiguration()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (direction != null) {
            dest.writeInt(1)
            dest.writeString(direction.name)
        } else {
            dest.writeInt(0)
        }

        // No presence flag precedes this because the field is non-null, so createFromParcel reads
        // it unconditionally.
        videoConfiguration.writeToParcel(dest, 0)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<Camera> = object : Parcelable.Creator<Camera> {
            override fun createFromParcel(source: Parcel): Camera {
                return Camera(
                    if (source.readInt() != 0) {
                        CameraDirection.valueOf(source.readString())
                    } else {
                        null
                    },
                    VideoConfiguration.CREATOR.createFromParcel(source)
                )
            }

            override fun newArray(size: Int): Array<Camera?> {
                return arrayOfNulls(size)
            }
        }
    }
}
