/*
 * Describes a typed output with an optional name, serialized both by Moshi as JSON and as an
 * Android Parcel.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class Output(
    val type: OutputType,
    @Json(name = "name")
    open var name: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // type is written first, by its constant name, and name second, possibly null;
        // createFromParcel reads them back in this order, and valueOf throws on an unknown name.
        parcel.writeString(type.name)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Output> {
        override fun createFromParcel(parcel: Parcel): Output {
            return Output(
                OutputType.valueOf(parcel.readString()!!),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Output?> {
            return arrayOfNulls(size)
        }
    }
}
