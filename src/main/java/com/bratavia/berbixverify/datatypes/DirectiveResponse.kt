/*
 * Holds a directive together with its id and parent id, where the parent id is read from the JSON
 * key "parent_id", and carries all three across Android parcels. writeToParcel puts an int flag
 * before each nullable field, 1 when the value follows and 0 when it is absent, and CREATOR reads
 * the same flags in the same order, so the two must change together.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DirectiveResponse(
  val directive: Directive?,
  val id: Long?,
  @Json(name = "parent_id") val parentId: Long?
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (directive != null) {
      parcel.writeInt(1)
      directive.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }

    if (id != null) {
      parcel.writeInt(1)
      parcel.writeLong(id)
    } else {
      parcel.writeInt(0)
    }

    if (parentId != null) {
      parcel.writeInt(1)
      parcel.writeLong(parentId)
    } else {
      parcel.writeInt(0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DirectiveResponse> =
        object : Parcelable.Creator<DirectiveResponse> {
      // Kotlin evaluates these arguments left to right, which keeps the reads aligned with the
      // writes; for example, a null directive with id 7 reads flag 0, then flag 1 and the long 7.
      override fun createFromParcel(source: Parcel): DirectiveResponse =
        DirectiveResponse(
        if (source.readInt() != 0) Directive.CREATOR.createFromParcel(source) else null,
        if (source.readInt() != 0) source.readLong() else null,
        if (source.readInt() != 0) source.readLong() else null
      )

      override fun newArray(size: Int): Array<DirectiveResponse?> = arrayOfNulls(size)
    }
  }
}
