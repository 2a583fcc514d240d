/*
 * Enumerates the kinds of action, each carrying a lowercase string, and makes the enum Parcelable
 * by writing the constant's name rather than that string.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable

enum class ActionType(val actionType: String) : Parcelable {
    ACTION("action"),
    MALFORMED("malformed"),
    UNKNOWN("unknown"),
    SCREEN("screen"),
    SUBMIT("submit"),
    FETCH("fetch"),
    CAPTURE("capture"),
    PICK_FILE("pick_file"),
    DISMISS("dismiss"),
    COMPLETE("complete"),
    NONE("none");

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ActionType> {
        /**
         * enumValueOf matches the Kotlin name, so PICK_FILE parses but pick_file throws
         * IllegalArgumentException; a null string fails on the !! first.
         */
        override fun createFromParcel(source: Parcel): ActionType =
            enumValueOf(source.readString()!!)

        override fun newArray(size: Int): Array<ActionType?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionType> = Creator()
    }
}
