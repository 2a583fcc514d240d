/*
 * Holds one radio button's name, style, value and label, all nullable, as a Component tagged
 * RADIO_BUTTON. It can be read from JSON through Moshi and passed between Android components in a
 * Parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RadioButtonComponent(
    val name: String?,
    val style: String?,
    val value: String?,
    val label: String?
) : Component(BrataviaComponentType.RADIO_BUTTON) {

    /**
     * Writes the four strings in a fixed order, and createFromParcel reads them back in that same
     * order, so reordering either side swaps fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(name)
            writeString(style)
            writeString(value)
            writeString(label)
        }
    }

    companion object CREATOR : Parcelable.Creator<RadioButtonComponent> {
        override fun createFromParcel(parcel: Parcel): RadioButtonComponent {
            return RadioButtonComponent(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RadioButtonComponent?> {
            return arrayOfNulls(size)
        }
    }
}
