/*
 * Lists the padding levels a component screen can ask for, each tied to a size in dp and given a
 * lower-case JSON name. UNKNOWN shares LOW's 8 dp value. Parcels carry only the constant name, and
 * createFromParcel maps it back with valueOf.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class ComponentScreenPadding(val dpValue: Float) : Parcelable {
    @Json(name = "low")
    LOW(8f),
    @Json(name = "medium")
    MEDIUM(16f),
    @Json(name = "high")
    HIGH(32f),
    @Json(name = "unknown")
    UNKNOWN(8f);

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ComponentScreenPadding> = Creator()
    }

    class Creator : Parcelable.Creator<ComponentScreenPadding> {
        override fun createFromParcel(source: Parcel) = ComponentScreenPadding.valueOf(source.readString()!!)

        override fun newArray(size: Int): Array<ComponentScreenPadding?> = arrayOfNulls(size)
    }
}
