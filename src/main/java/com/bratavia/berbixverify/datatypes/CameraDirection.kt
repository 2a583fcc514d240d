/*
 * Names the camera facing as an enum that Moshi maps from the lowercase strings environment, user
 * and unknown, and that parcels itself as its constant name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class CameraDirection : Parcelable {
    @Suppress("unused")
    @Json(name = "environment")
    ENVIRONMENT,

    @Json(name = "user")
    USER,
    @Json(name = "unknown")
    UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CameraDirection> =
            object : Parcelable.Creator<CameraDirection> {
                override fun createFromParcel(source: Parcel): CameraDirection {
                    // valueOf throws IllegalArgumentException if the parceled name matches no
                    // constant, so the writer and reader must share this enum's names.
                    return CameraDirection.valueOf(source.readString())
                }

                override fun newArray(size: Int): Array<CameraDirection?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
