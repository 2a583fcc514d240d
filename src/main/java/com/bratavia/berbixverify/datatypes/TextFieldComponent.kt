/*
 * Holds a text field component's four nullable strings. They go to a Parcel as plain nullable
 * strings, so no presence flags are needed. createFromParcel reads them back in the same order:
 * name, label, input type, placeholder.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class TextFieldComponent(
    public val name: String?,
    public val label: String?,
    @Json(name = "input_type")
    public val inputType: String?,
    public val placeholder: String?,
) : Component(BrataviaComponentType.TEXT_FIELD) {
    public companion object CREATOR : Parcelable.Creator<TextFieldComponent> {
        override fun createFromParcel(parcel: Parcel): TextFieldComponent {
            return TextFieldComponent(
                name = parcel.readString(),
                label = parcel.readString(),
                inputType = parcel.readString(),
                placeholder = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<TextFieldComponent?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * flags is ignored, so the layout is the same for every call.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(label)
        parcel.writeString(inputType)
        parcel.writeString(placeholder)
    }
}
