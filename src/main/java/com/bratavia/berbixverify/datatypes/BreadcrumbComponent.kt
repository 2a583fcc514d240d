/*
 * Holds the non-null list of breadcrumb items for a BREADCRUMBS component and parcels it as a
 * count followed by each item's own fields. Items are written by calling their writeToParcel
 * directly rather than through writeParcelable, so this code records no class name, and the
 * Creator reads them back with BreadcrumbItems.CREATOR.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BreadcrumbComponent(
    val items: List<BreadcrumbItems>,
) : Component(type = BrataviaComponentType.BREADCRUMBS) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(items.size)
        items.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    class Creator : Parcelable.Creator<BreadcrumbComponent> {
        override fun createFromParcel(source: Parcel): BreadcrumbComponent {
            val itemCount = source.readInt()
            return BreadcrumbComponent(
                items = ArrayList<BreadcrumbItems>(itemCount).apply {
                    // The loop runs itemCount times, so a count of 0 gives an empty list.
                    for (i in itemCount downTo 1) {
                        add(BreadcrumbItems.CREATOR.createFromParcel(source))
                    }
                })
        }

        override fun newArray(size: Int): Array<BreadcrumbComponent?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BreadcrumbComponent> = Creator()
    }
}
