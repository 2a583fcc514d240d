/*
 * Holds nineteen optional text strings keyed by snake_case JSON names and lets them travel both as
 * JSON and inside an Android Parcel. Moshi maps each JSON key to a property through the @Json
 * names. With generateAdapter set, Moshi uses the MessagesJsonAdapter class in the same package
 * instead of reflection. The Parcelable side writes every property as a string in declaration
 * order, and the CREATOR reads them back in that same order through the positional constructor, so
 * both sequences must change together.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Any key left out of the JSON leaves its property null, since every property is a nullable String
 * with no default value.
 */
@JsonClass(generateAdapter = true)
data class Messages(
        @Json(name = "no_camera_permissions_android")
        val noCameraPermissions: String?,
        @Json(name = "constraints_not_met")
        val constraintsNotMet: String?,
        @Json(name = "too_far")
        val tooFar: String?,
        @Json(name = "focus")
        val focus: String?,
        @Json(name = "move_card")
        val moveCard: String?,
        @Json(name = "just_a_moment")
        val justAMoment: String?,
        @Json(name = "loading")
        val loading: String?,
        @Json(name = "file_processing_fail")
        val fileProcessingFail: String?,
        @Json(name = "clearer_photo")
        val clearerPhoto: String?,
        @Json(name = "dont_tilt")
        val dontTilt: String?,
        @Json(name = "dont_turn")
        val dontTurn: String?,
        @Json(name = "move_closer")
        val moveCloser: String?,
        @Json(name = "multiple_faces")
        val multipleFaces: String?,
        @Json(name = "no_face")
        val noFace: String?,
        @Json(name = "out_of_circle")
        val outOfCircle: String?,
        @Json(name = "switch_direction")
        val switchDirection: String?,
        @Json(name = "take_photo")
        val takePhoto: String?,
        @Json(name = "turn_less")
        val turnLess: String?,
        @Json(name = "turn_more")
        val turnMore: String?
) : Parcelable {
    /**
     * Returns 0 because only strings are written, with no file descriptors that would call for the
     * CONTENTS_FILE_DESCRIPTOR flag.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flags are ignored, and a null property is written as a null string marker, so it reads back
     * as null rather than as some string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noCameraPermissions)
        parcel.writeString(constraintsNotMet)
        parcel.writeString(tooFar)
        parcel.writeString(focus)
        parcel.writeString(moveCard)
        parcel.writeString(justAMoment)
        parcel.writeString(loading)
        parcel.writeString(fileProcessingFail)
        parcel.writeString(clearerPhoto)
        parcel.writeString(dontTilt)
        parcel.writeString(dontTurn)
        parcel.writeString(moveCloser)
        parcel.writeString(multipleFaces)
        parcel.writeString(noFace)
        parcel.writeString(outOfCircle)
        parcel.writeString(switchDirection)
        parcel.writeString(takePhoto)
        parcel.writeString(turnLess)
        parcel.writeString(turnMore)
    }

    companion object CREATOR : Parcelable.Creator<Messages> {
        /**
         * Each readString call takes the next value in the order writeToParcel used, so the nth
         * read fills the nth constructor parameter; reordering either list silently swaps texts
         * between fields.
         */
        override fun createFromParcel(parcel: Parcel): Messages {
            return Messages(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which callers of the
         * Parcelable contract fill afterwards.
         */
        override fun newArray(size: Int): Array<Messages?> {
            return arrayOfNulls(size)
        }
    }
}
