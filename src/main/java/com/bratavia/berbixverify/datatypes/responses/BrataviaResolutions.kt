/*
 * Holds three optional integers read from the resolutions JSON object and lets Android pass them
 * between components as a Parcelable. writeToParcel and Creator.createFromParcel must agree on the
 * field order and on the presence flag that comes before each value.
 */
package com.bratavia.berbixverify.datatypes.responses

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BrataviaResolutions(
  val scaled: Int?,
  val barcode: Int?,
  val file: Int?
) : Parcelable {

  override fun describeContents(): Int = 0

  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    // Each nullable Int is written as a flag followed by its value, or as a lone 0 for null. For
    // example, scaled=720, barcode=null, file=1080 writes 1, 720, 0, 1, 1080.
    scaled?.let {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: run {
      parcel.writeInt(0)
    }

    barcode?.let {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: run {
      parcel.writeInt(0)
    }

    file?.let {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: run {
      parcel.writeInt(0)
    }
  }

  class Creator : Parcelable.Creator<BrataviaResolutions> {
    /**
     * Fields are read in the same order as writeToParcel, and each flag decides whether a value
     * int follows it.
     */
    override fun createFromParcel(parcel: Parcel) =
      BrataviaResolutions(
          scaled = if (parcel.readInt() != 0) parcel.readInt() else null,
          barcode = if (parcel.readInt() != 0) parcel.readInt() else null,
          file = if (parcel.readInt() != 0) parcel.readInt() else null)

    override fun newArray(size: Int): Array<BrataviaResolutions?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BrataviaResolutions> = Creator()
  }
}
