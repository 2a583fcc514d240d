/*
 * Pairs a type string with a name string and passes them between Android components as a
 * Parcelable. The Parcel constructor reads the two strings in the order writeToParcel writes them,
 * type first; changing only one of the two orders would swap the values.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

class ImageSource (
    val type: String?,
    val name: String?
): Parcelable {
  constructor(parcel: Parcel) : this(
          parcel.readString(),
          parcel.readString()
  ) {
  }

  /**
   * Returns 0 because the parcel holds only strings and no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(type)
    parcel.writeString(name)
  }

  companion object CREATOR : Parcelable.Creator<ImageSource> {
    override fun createFromParcel(parcel: Parcel): ImageSource {
      return ImageSource(parcel)
    }

    override fun newArray(size: Int): Array<ImageSource?> {
      return arrayOfNulls(size)
    }
  }
}
