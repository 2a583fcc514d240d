/*
 * Describes one screen: an optional name, type, header, footer and padding, plus a required list
 * of components, parsed from JSON and carried across Android Parcels. writeToParcel and
 * createFromParcel must keep the same field order: two strings, then a component count followed by
 * each component, then a presence flag before each of header, footer and padding.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Screen(
        val name: String?,
        val type: String?,
        val components: List<Component>,
        val header: Header?,
        val footer: Footer?,
        val padding: ComponentScreenPadding?
) : Parcelable {
	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(name)
		parcel.writeString(type)
		// The count goes first so the reader can size its list; with 3 components, the int 3 is
		// followed by three parcelables.
		parcel.writeInt(components.size)
		components.forEach {
			c ->
			parcel.writeParcelable(c, flags)
		}
		if(header != null) {
			parcel.writeInt(1)
			// Header and footer are written inline with their own writeToParcel, so the reader
			// calls their CREATOR directly instead of reading a class name.
			header.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		if(footer != null) {
			parcel.writeInt(1)
			footer.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		if(padding != null) {
			parcel.writeInt(1)
			// The padding enum travels as its constant name, so the reader depends on the same
			// names existing.
			parcel.writeString(padding.name)
		} else {
			parcel.writeInt(0)
		}
	}

	companion object {
		@JvmField val CREATOR = object : Parcelable.Creator<Screen> {
			override fun createFromParcel(parcel: Parcel): Screen {
				return Screen(
					parcel.readString(),
					parcel.readString(),
					with(
							MutableList(parcel.readInt()) {
								// Reads exactly as many components as the count written before,
								// using Screen's class loader to load each component's class.
								parcel.readParcelable<Component>(Screen::class.java.classLoader)
							}
					) {
						@Suppress("UNCHECKED_CAST")
						this as List<Component>
					},
					if(parcel.readInt() != 0) {
						Header.CREATOR.createFromParcel(parcel)
					} else {
						null
					},
					if(parcel.readInt() != 0) {
						Footer.CREATOR.createFromParcel(parcel)
					} else {
						null
					},
					if(parcel.readInt() != 0) {
						// The !! holds because the writer sets the flag to 1 only when it also
						// writes the padding name.
						enumValueOf<ComponentScreenPadding>(parcel.readString()!!)
					} else {
						null
					}
				)
			}

			override fun newArray(size: Int): Array<out Screen?> {
				return arrayOfNulls(size)
			}
		}
	}
}
