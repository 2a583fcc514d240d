/*
 * Holds a text component's style, text and alignment and writes them to an Android Parcel. Each
 * enum gets an int flag: 1 followed by its constant name, or 0 for null. The text goes in as a
 * nullable string. createFromParcel must read these values in the same order that writeToParcel
 * writes them.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class TextComponent(
    public val style: TextStyle?,
    public val text: String?,
    public val alignment: Alignment?,
) : Component(BrataviaComponentType.TEXT) {
    /**
     * Named CREATOR so that Android's Parcelable lookup finds it as the class's static CREATOR
     * field.
     */
    public companion object CREATOR : Parcelable.Creator<TextComponent> {
        override fun createFromParcel(parcel: Parcel): TextComponent {
            return TextComponent(
                style = if (parcel.readInt() != 0) {
                    // valueOf expects the Kotlin constant name that writeToParcel stored, and it
                    // throws for any other string.
                    TextStyle.valueOf(parcel.readString()!!)
                } else {
                    null
                },
                text = parcel.readString(),
                alignment = if (parcel.readInt() != 0) {
                    Alignment.valueOf(parcel.readString()!!)
                } else {
                    null
                },
            )
        }

        override fun newArray(size: Int): Array<TextComponent?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (style != null) {
            parcel.writeInt(1)
            parcel.writeString(style.name)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(text)
        if (alignment != null) {
            parcel.writeInt(1)
            parcel.writeString(alignment.name)
        } else {
            parcel.writeInt(0)
        }
    }
}
