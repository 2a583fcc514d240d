/*
 * Bundles several CapturedPhoto objects with a shared capture method, extra string and Exif map so
 * they can be passed through an Android Parcel. writeToParcel and the private Parcel constructor
 * must keep the same order: photo count and photos, method flag and name, extra, then map flag,
 * size and key-value pairs. CREATOR is the entry point that rebuilds an instance.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import com.bratavia.berbixverify.types.CaptureMethod

import java.util.LinkedHashMap

data class CapturedPhotos(
    val photoList: List<CapturedPhoto>,
    val captureMethod: CaptureMethod? = null,
    val extra: String? = null,
    val exifData: Map<String, String?>? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        mutableListOf<CapturedPhoto>().apply {
            // The count written first decides how many CapturedPhoto records are read back. For
            // example, 2 reads two records.
            repeat(parcel.readInt()) {
                add(CapturedPhoto.CREATOR.createFromParcel(parcel))
            }
        },
        if (parcel.readInt() != 0) CaptureMethod.valueOf(parcel.readString()!!) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            LinkedHashMap<String, String?>(size).apply {
                repeat(size) {
                    // A null key is read back as an empty string. Values may stay null.
                    put(parcel.readString().orEmpty(), parcel.readString())
                }
            }
        } else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(photoList.size)
        photoList.forEach {
            it.writeToParcel(parcel, 0)
        }
        // The flag of 1 or 0 lets a null method be told apart on reading without storing a null
        // name.
        captureMethod?.also {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
        parcel.writeString(extra)
        exifData?.also {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<CapturedPhotos> = object : Creator<CapturedPhotos> {
            override fun createFromParcel(parcel: Parcel): CapturedPhotos {
                return CapturedPhotos(parcel)
            }

            override fun newArray(size: Int): Array<CapturedPhotos?> {
                return arrayOfNulls(size)
            }
        }
    }
}
