/*
 * Lists the breadcrumb states. Moshi maps them by their @Json names, but a Parcel carries the
 * Kotlin constant name. writeToParcel writes that name and CREATOR turns it back with valueOf, so
 * renaming a constant breaks parcels that hold the old name.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * Describes the possible breadcrumb states. The @Json names map each
 * state to its value in the api responses.
 */
enum class BreadcrumbState : Parcelable {
    @Json(name = "inactive") INACTVE,
    @Json(name = "active") ACTIVE,
    @Json(name = "done") DONE,
    @Json(name = "unknown") UNKNOWN;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BreadcrumbState> = object : Parcelable.Creator<BreadcrumbState> {
            override fun createFromParcel(source: Parcel): BreadcrumbState {
                // valueOf throws for a name that matches no constant.
                return BreadcrumbState.valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<BreadcrumbState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
