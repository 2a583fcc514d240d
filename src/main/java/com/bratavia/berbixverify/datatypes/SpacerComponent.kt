/*
 * Models a spacer component with an optional style and optional padding. Moshi builds it from
 * JSON, and it is passed between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must agree on field order: style first, then padding. Each field is an
 * int presence flag, followed by the enum constant's name only when the flag is nonzero.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SpacerComponent (
  val style: SpacerStyle?,
  val padding: ComponentScreenPadding?
) : Component(BrataviaComponentType.SPACER) {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SpacerComponent> =
      object : Parcelable.Creator<SpacerComponent> {
        override fun createFromParcel(parcel: Parcel): SpacerComponent {
          return SpacerComponent(
            style = parcel.readInt().let {
              if (it != 0) {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // SpacerStyle constant, so the parcel has to come from writeToParcel with the same
                // enum.
                SpacerStyle.valueOf(parcel.readString()!!)
              } else {
                null
              }
            },
            padding = parcel.readInt().let {
              if (it != 0) {
                ComponentScreenPadding.valueOf(parcel.readString()!!)
              } else {
                null
              }
            }
          )
        }
        override fun newArray(size: Int): Array<SpacerComponent?> {
          return arrayOfNulls(size)
        }
      }
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A null field is written as a lone 0, so the reader consumes no string for it and the next
    // field starts right after.
    style.let {
      if (it != null) {
        parcel.writeInt(1)
        parcel.writeString(it.name)
      } else {
        parcel.writeInt(0)
      }
    }
    padding.let {
      if (it != null) {
        parcel.writeInt(1)
        parcel.writeString(it.name)
      } else {
        parcel.writeInt(0)
      }
    }
  }
}
