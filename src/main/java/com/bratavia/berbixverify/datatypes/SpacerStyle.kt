/*
 * Lists the spacer styles, each mapped to a lowercase JSON string through its @Json name. Each
 * constant is parceled as its name so that createFromParcel can rebuild it with valueOf.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class SpacerStyle: Parcelable {
  @Json(name = "plain")
  PLAIN,
  @Json(name = "hidden")
  HIDDEN,
  @Json(name = "unknown")
  UNKNOWN;

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SpacerStyle> =
        object : Parcelable.Creator<SpacerStyle> {
          override fun createFromParcel(parcel: Parcel): SpacerStyle =
              valueOf(parcel.readString()!!)
          override fun newArray(size: Int): Array<SpacerStyle?> = arrayOfNulls(size)
        }
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(name)
  }

  /**
   * 0 means the parceled contents include no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }
}
