/*
 * Holds an alert made of optional child components, a style and an alignment, tagged as
 * BrataviaComponentType.ALERT, and writes it to a Parcel by hand. Each nullable field goes out as
 * an int flag (1 present, 0 null) followed by its data. The Creator reads the same sequence in the
 * same order, so the two methods must change together.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlertComponent(
    val components: List<Component>?,
    val style: AlertStyle?,
    val alignment: Alignment?,
) : Component(type = BrataviaComponentType.ALERT) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (components != null) {
            dest.writeInt(1)
            dest.writeInt(components.size)
            components.forEach {
                // writeParcelable records each child's class ahead of its contents, which lets
                // readParcelable pick the right subclass CREATOR when reading back.
                dest.writeParcelable(it, flags)
            }
        } else {
            dest.writeInt(0)
        }
        if (style != null) {
            dest.writeInt(1)
            dest.writeString(style.name)
        } else {
            dest.writeInt(0)
        }
        if (alignment != null) {
            dest.writeInt(1)
            dest.writeString(alignment.name)
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<AlertComponent> {
        override fun createFromParcel(source: Parcel): AlertComponent {
            val components: ArrayList<Component>?
            val style: AlertStyle?
            val alignment: Alignment?
            components = if (source.readInt() != 0) {
                val componentSize = source.readInt()
                ArrayList<Component>(componentSize).apply {
                    // The countdown only repeats the read componentSize times: a size of 3 reads
                    // three children, and a size of 0 reads none.
                    for (i in componentSize downTo 1) {
                        add(source.readParcelable(AlertComponent::class.java.classLoader)!!)
                    }
                }
            } else {
                null
            }
            style = if (source.readInt() != 0) enumValueOf<AlertStyle>(source.readString()!!) else null
            alignment = if (source.readInt() != 0) enumValueOf<Alignment>(source.readString()!!) else null
            return AlertComponent(components, style, alignment)
        }

        override fun newArray(size: Int): Array<AlertComponent?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlertComponent> = Creator()
    }
}
