/*
 * Describes a window with optional overlays, aspect ratio and style, read from JSON by a generated
 * adapter and carried between Android components as a Parcelable.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Window (
        val overlays: List<Overlay>?,
        val ratio: Float?,
        val style: WindowStyle?
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes each nullable field as a flag int, 1 when present and 0 when null, followed by the
     * value only when present. Overlays write their count before the items, and style is stored by
     * its constant name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        overlays?.let { items ->
            parcel.writeInt(1)
            parcel.writeInt(items.size)
            items.forEach { parcel.writeParcelable(it, flags) }
        } ?: parcel.writeInt(0)
        ratio?.let { 
            parcel.writeInt(1)
            parcel.writeFloat(it)
        } ?: parcel.writeInt(0)
        style?.let { 
            parcel.writeInt(1) 
            parcel.writeString(it.name)
        } ?: parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Window> {
            override fun createFromParcel(parcel: Parcel): Window {
                // Reads in the same order as writeToParcel, checking each flag before reading a
                // value.
                val overlays = if (parcel.readInt() != 0) {
                    arrayListOf<Overlay>().apply {
                        repeat(parcel.readInt()){ add(parcel.readParcelable(Window::class.java.classLoader)) }
                    }
                } else { null }

                return Window(
                        overlays,
                        if (parcel.readInt() != 0) parcel.readFloat() else null,
                        if (parcel.readInt() != 0) WindowStyle.valueOf(parcel.readString()) else null
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<Window>(size)
        }
    }
}
