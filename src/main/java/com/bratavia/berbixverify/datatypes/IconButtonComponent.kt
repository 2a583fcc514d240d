/*
 * A clickable component with an icon, a label and an Action target, tagged as ICON_BUTTON through
 * the Component constructor. @JsonClass(generateAdapter = true) makes Moshi use
 * IconButtonComponentJsonAdapter for JSON. For Parcels, writeToParcel and CREATOR.createFromParcel
 * must handle the fields in the same order: name, value, an icon flag, the icon itself, label and
 * target.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IconButtonComponent(
    val name: String?,
    val value: String?,
    val icon: Icon?,
    val label: String?,
    @param:BrataviaAction val target: Action?
) : Component(type = BrataviaComponentType.ICON_BUTTON) {

    /**
     * Each write here must keep the same position as its read in createFromParcel, or every later
     * field would be read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        // A 1 or 0 flag precedes the icon, so the reader knows whether Icon's name string follows;
        // a null icon writes only the 0.
        icon?.let {
            parcel.writeInt(1)
            icon.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeString(label)
        // writeParcelable records the target's class along with its data, so a null target is read
        // back as null.
        parcel.writeParcelable(target, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IconButtonComponent> =
                object : Parcelable.Creator<IconButtonComponent> {
                    override fun createFromParcel(parcel: Parcel) = IconButtonComponent(
                            name = parcel.readString(),
                            value = parcel.readString(),
                            icon = if (parcel.readInt() != 0) {
                                // This read runs only after a nonzero flag, which matches the
                                // branch that wrote the icon.
                                Icon.CREATOR.createFromParcel(parcel)
                            } else null,
                            label = parcel.readString(),
                            target = parcel.readParcelable(IconButtonComponent::class.java.classLoader)
                    )

                    override fun newArray(size: Int) = arrayOfNulls<IconButtonComponent>(size)
                }
    }
}
