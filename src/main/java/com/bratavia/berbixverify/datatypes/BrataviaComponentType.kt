/*
 * Names each kind of screen component, with @Json giving the snake_case JSON form, such as
 * icon_button for ICON_BUTTON. Component subclasses pass one of these as their type, as
 * AlertComponent does with ALERT.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

enum class BrataviaComponentType : Parcelable {
    @Json(name = "breadcrumbs") BREADCRUMBS,
    @Json(name = "optional_alert") OPTIONAL_ALERT,
    @Json(name = "alert") ALERT,
    @Json(name = "text") TEXT,
    @Json(name = "icon") ICON,
    @Json(name = "image") IMAGE,
    @Json(name = "row") ROW,
    @Json(name = "button") BUTTON,
    @Json(name = "icon_button") ICON_BUTTON,
    @Json(name = "text_field") TEXT_FIELD,
    @Json(name = "spacer") SPACER,
    @Json(name = "radio_button") RADIO_BUTTON,
    @Json(name = "dropdown") DROPDOWN,
    @Json(name = "unknown") UNKNOWN;

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<BrataviaComponentType> {
        /**
         * Parcels carry the constant name rather than the JSON name, so this expects ICON_BUTTON,
         * not icon_button; a null read fails on !! and an unrecognised name makes enumValueOf
         * throw.
         */
        override fun createFromParcel(source: Parcel): BrataviaComponentType = enumValueOf(source.readString()!!)

        override fun newArray(size: Int): Array<BrataviaComponentType?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrataviaComponentType> = Creator()
    }
}
