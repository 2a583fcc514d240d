/*
 * Holds an image overlay's source string, decoded from JSON by a generated adapter and passed
 * between Android components as a Parcelable that writes and reads only that string.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ImageOverlay (
    val source: String?
): Overlay(OverlayType.IMAGE), Parcelable {
  constructor(parcel: Parcel) : this(
          parcel.readString()
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(source)
  }

  /**
   * Naming the companion CREATOR makes it the static field that Android looks up to rebuild
   * instances.
   */
  companion object CREATOR : Parcelable.Creator<ImageOverlay> {
    override fun createFromParcel(parcel: Parcel): ImageOverlay {
      return ImageOverlay(parcel)
    }

    override fun newArray(size: Int): Array<ImageOverlay?> {
      return arrayOfNulls(size)
    }
  }
}
