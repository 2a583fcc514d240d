/*
 * Holds an icon component's optional icon, size and color, and flattens them into a Parcel and
 * rebuilds them from one. Each field is written as a presence flag (0 for null, 1 otherwise),
 * followed only when 1 by its value: enum constants by their name, color as a plain int.
 * createFromParcel must read the fields in the order writeToParcel writes them, icon then size
 * then color, or later reads pick up the wrong values.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IconComponent(
    val icon: Icon?,
    val size: IconSize?,
    @BrataviaColor val color: Int?
) : Component(BrataviaComponentType.ICON), Parcelable {
    companion object CREATOR : Parcelable.Creator<IconComponent> {
        /**
         * A flag of 0 yields null and reads nothing more. A nonzero flag reads the value that
         * follows, and a name that is not one of the enum's constants makes valueOf throw.
         */
        override fun createFromParcel(parcel: Parcel): IconComponent = IconComponent(
            parcel.readInt().let { if (it == 0) null else Icon.valueOf(parcel.readString()!!)},
            parcel.readInt().let { if (it == 0) null else IconSize.valueOf(parcel.readString()!!)},
            parcel.readInt().let { if (it == 0) null else parcel.readInt()}
        )

        override fun newArray(size: Int): Array<IconComponent?> = arrayOfNulls(size)
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (icon == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(icon.name)
        }
        if (size == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(size.name)
        }
        if (color == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(color)
        }
    }
}
