/*
 * Holds a single component type that Moshi can read from a JSON object and that Android can
 * parcel. The type is parceled as its enum constant name and restored with valueOf, so renaming a
 * constant breaks any parcel written under the old name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
open class Component(
    @property:Json(name = "type") val type: BrataviaComponentType
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Component> = Creator()
    }

    class Creator : Parcelable.Creator<Component> {
        override fun createFromParcel(source: Parcel): Component {
            return Component(
                    type = BrataviaComponentType.valueOf(source.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<Component?> {
            return arrayOfNulls(size)
        }
    }
}
