/*
 * Describes an extractor with an optional format, local flag, name, source, type and transform
 * list, plus a pixel count that must always be set. It travels as JSON through
 * ExtractorJsonAdapter and between Android components as a Parcelable. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them: format, local, name, pixels, source,
 * type, transforms.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Extractor(val format: String?,
                     val local: Boolean?,
                     val name: String?,
                     val pixels: Long,
                     val source: String?,
                     val type: ExtractorType?,
                     val transforms: List<String>?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Extractor> {
        override fun createFromParcel(parcel: Parcel): Extractor {
            return Extractor(parcel)
        }

        override fun newArray(size: Int): Array<Extractor?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            when(parcel.readInt() != 0) {
                // A nullable Boolean takes two ints: a presence flag, then 1 or 0 for the value.
                // For example, local = false is written as 1, 0 and read back as false, while null
                // is written as a single 0.
                true -> parcel.readInt() != 0
                else -> null
            },
            parcel.readString(),
            parcel.readLong(),
            parcel.readString(),
            when(parcel.readInt() != 0) {
                // The type is stored by its enum name after a presence flag. valueOf throws if the
                // stored name is not an ExtractorType constant.
                true -> ExtractorType.valueOf(parcel.readString()!!)
                else -> null
            },
            parcel.createStringArrayList()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(format)
        // Writes the presence flag and then the value, mirroring what the parcel constructor reads
        // for local.
        local?.let {
            parcel.writeInt(1)
            parcel.writeInt(when(it) {
                true -> 1
                else -> 0
            }) }
                ?: run {
                    parcel.writeInt(0)
                }
        parcel.writeString(name)
        parcel.writeLong(pixels)
        parcel.writeString(source)
        type?.let {
            parcel.writeInt(1)
            parcel.writeString(type.name) }
                ?: run {
                    parcel.writeInt(0)
                }
        // A null list is written as a null list, so createStringArrayList returns null for it
        // rather than an empty list.
        parcel.writeStringList(transforms)
    }

    override fun describeContents(): Int {
        return 0
    }
}
