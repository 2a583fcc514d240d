package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator

import com.bratavia.berbixverify.types.CaptureMethod

import java.util.LinkedHashMap

/**
 * Contains information related to a captured photo.
 * @property photoByteArray The image in form of a byte array.
 * @property photoFileName The file name corresponding to the image.
 * @property exifData The Exif data retrieved from the photo.
 * @property captureMethod How the photo was captured.
 * @property mimeType The MIME type corresponding to the image.
 */

data class CapturedPhoto(
    val photoFileName: String,
    val photoByteArray: ByteArray,
    val extractor: Extractor,
    val extra: String? = null,
    val captureMethod: CaptureMethod? = null,
    val exifData: Map<String, String?>? = null,
    val mimeType: String? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createByteArray()!!,
        Extractor.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() != 0) CaptureMethod.valueOf(parcel.readString()!!) else null,
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            LinkedHashMap<String, String?>(size).apply {
                repeat(size) {
                    put(parcel.readString().orEmpty(), parcel.readString())
                }
            }
        } else null,
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(photoFileName)
        parcel.writeByteArray(photoByteArray)
        extractor.writeToParcel(parcel, 0)
        parcel.writeString(extra)
        captureMethod?.also {
            parcel.writeInt(1)
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)

        exifData?.also {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        } ?: parcel.writeInt(0)
        parcel.writeString(mimeType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Creator<CapturedPhoto> = object : Creator<CapturedPhoto> {
            override fun createFromParcel(parcel: Parcel): CapturedPhoto {
                return CapturedPhoto(parcel)
            }

            override fun newArray(size: Int): Array<CapturedPhoto?> {
                return arrayOfNulls(size)
            }
        }
    }
}
