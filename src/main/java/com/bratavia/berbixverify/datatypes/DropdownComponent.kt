/*
 * A dropdown component with a name, a required list of items, a multi-select flag that defaults to
 * false and a label, tagged with the DROPDOWN component type. Its parcel form writes the item
 * count before the items and the flag as 1 or 0, and CREATOR reads the fields back in the same
 * sequence.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DropdownComponent(
  val name: String?,
  val items: List<DropdownItem>,
  val multi: Boolean = false,
  val label: String?
) : Component(BrataviaComponentType.DROPDOWN) {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
    parcel.writeInt(items.size)
    items.forEach { it.writeToParcel(parcel, 0) }
    parcel.writeInt(if (multi) 1 else 0)
    parcel.writeString(label)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DropdownComponent> =
      object : Parcelable.Creator<DropdownComponent> {
      override fun createFromParcel(source: Parcel): DropdownComponent {
        val name = source.readString()
        val items = mutableListOf<DropdownItem>()
        // The count read here is the one written from items.size, so a parcel holding 2 items
        // leads to exactly two createFromParcel calls.
        repeat(source.readInt()) {
          items.add(DropdownItem.CREATOR.createFromParcel(source))
        }
        val multi = source.readInt() != 0
        val label = source.readString()
        return DropdownComponent(name, items, multi, label)
      }

      override fun newArray(size: Int): Array<DropdownComponent?> {
        return arrayOfNulls(size)
      }
    }
  }
}
