/*
 * Models an output of type STRING_ARRAY with a mutable name, an optional initial value and an
 * optional list of constraints. Moshi builds it from JSON, and it is parceled by hand.
 * writeToParcel writes the name, the initial value and a presence flag, then for a present list
 * its size and each constraint's name. createFromParcel reads them back in that same order.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StringArrayOutput(
    @Json(name = "name")
    override var name: String? = null,
    @Json(name = "initial_value")
    val initialValue: String?,
    val constraints: List<OutputConstraint>?
) : Output(
    type = OutputType.STRING_ARRAY
), Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StringArrayOutput> =
        object : Parcelable.Creator<StringArrayOutput> {
          override fun createFromParcel(parcel: Parcel): StringArrayOutput {
            return StringArrayOutput(
              name = parcel.readString(),
              initialValue = parcel.readString(),
              constraints = parcel.readInt().let {
                // An empty list arrives as flag 1 with size 0 and comes back as an empty list,
                // while a null list is flag 0 alone and comes back as null.
                if (it != 0) {
                  val size = parcel.readInt()
                  val array = ArrayList<OutputConstraint>(size)
                  for (i in 0 until size) {
                    array.add(OutputConstraint.valueOf(parcel.readString()!!))
                  }
                  array
                }
                else {
                  null
                }
              })
          }
          override fun newArray(size: Int): Array<StringArrayOutput?> = arrayOfNulls(size)
        }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(name)
    dest.writeString(initialValue)
    constraints.let {
      if (it != null) {
        dest.writeInt(1)
        dest.writeInt(it.size)
        it.forEach {
          dest.writeString(it.name)
        }
      } else {
        dest.writeInt(0)
      }
    }
  }
}
