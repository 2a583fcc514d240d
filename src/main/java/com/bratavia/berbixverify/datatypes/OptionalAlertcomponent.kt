/*
 * Holds an optional alert made of nested child components, a style and an alignment, all nullable,
 * and moves it across an Android Parcel. writeToParcel and CREATOR.createFromParcel must stay in
 * lockstep: each field is written as a presence int followed by its payload, in the order
 * components, style, alignment, and the reader consumes exactly that sequence.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionalAlertcomponent(
    val components: List<Component>?,
    val style: AlertStyle?,
    val alignment: Alignment?
) : Component(BrataviaComponentType.OPTIONAL_ALERT) {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable field is preceded by a 1/0 presence flag.
        if (components != null) {
            parcel.writeInt(1)
            // The count goes in before the items so the reader knows how many parcelables follow;
            // for example, two children give 1, 2, child, child.
            parcel.writeInt(components.size)
            components.forEach { c ->
                parcel.writeParcelable(c, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        if (style != null) {
            parcel.writeInt(1)
            // Enums travel by constant name, and the reader's valueOf throws if that name is no
            // longer a constant.
            parcel.writeString(style.name)
        } else {
            parcel.writeInt(0)
        }
        if (alignment != null) {
            parcel.writeInt(1)
            parcel.writeString(alignment.name)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<OptionalAlertcomponent> {
        override fun createFromParcel(parcel: Parcel): OptionalAlertcomponent {
            return OptionalAlertcomponent(
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<Component?>(size)
                    repeat(size) {
                        list.add(parcel.readParcelable<Component>(OptionalAlertcomponent::class.java.classLoader))
                    }
                    list as List<Component>
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    AlertStyle.valueOf(parcel.readString()!!)
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    Alignment.valueOf(parcel.readString()!!)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<OptionalAlertcomponent?> {
            return arrayOfNulls(size)
        }
    }
}
