/*
 * Represents a row holding an ordered list of child Components and an optional style, tagged ROW.
 * It is read from JSON through Moshi and written to a Parcel as a count followed by each child,
 * which createFromParcel reads back in the same order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RowComponent(
    val components: List<Component>,
    val style: String?
) : Component(BrataviaComponentType.ROW) {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(components.size)
            // writeParcelable stores each child's class name before its data, so children of
            // different Component subclasses can be rebuilt.
            components.forEach { component ->
                writeParcelable(component, flags)
            }
            writeString(style)
        }
    }

    companion object CREATOR : Parcelable.Creator<RowComponent> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): RowComponent {
            val componentsCount = parcel.readInt()
            val components = arrayListOf<Component?>().apply {
                for (i in 0 until componentsCount) {
                    // The class loader lets each child's CREATOR be found from its stored class
                    // name; with componentsCount 2, exactly two children are read before style.
                    val component = parcel.readParcelable<Component>(
                        RowComponent::class.java.classLoader
                    )
                    add(component)
                }
            }
            return RowComponent(
                components as List<Component>,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RowComponent?> {
            return arrayOfNulls(size)
        }
    }
}
