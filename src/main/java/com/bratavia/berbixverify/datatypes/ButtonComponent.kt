/*
 * Holds a button's main and alternate icon, label and action target, plus its style. Moshi builds
 * it from JSON through the generated adapter, and as a Component of type BUTTON it can travel in a
 * Parcel. writeToParcel and CREATOR must agree on the field order, and each nullable enum is
 * stored as a flag int followed by its name only when present.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Describes a button component with an optional alternate icon, label
 * and target.
 */
@JsonClass(generateAdapter = true)
data class ButtonComponent(
        @Json(name = "alternate_icon")  val alternateIcon: Icon?,
        @Json(name = "alternate_label") val alternateLabel: String?,
        @BrataviaAction @Json(name = "alternate_target") val alternateTarget: Action?,
        val icon: Icon?,
        val label: String?,
        @BrataviaAction val target: Action?,
        val style: ButtonStyle?
) : Component(BrataviaComponentType.BUTTON) {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (alternateIcon != null) {
            dest.writeInt(1)
            dest.writeString(alternateIcon.name)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(alternateLabel)
        // Action must be Parcelable here; writeParcelable records a null marker for a null value,
        // and readParcelable then returns null.
        dest.writeParcelable(alternateTarget, flags)
        if (icon != null) {
            dest.writeInt(1)
            dest.writeString(icon.name)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(label)
        dest.writeParcelable(target, flags)
        if (style != null) {
            dest.writeInt(1)
            dest.writeString(style.name)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ButtonComponent> =
                object : Parcelable.Creator<ButtonComponent> {
                    // Reads mirror writeToParcel: flag and icon name, alternate label, alternate
                    // target, flag and icon name, label, target, flag and style name. With a null
                    // alternate icon only 0 was written, so the next read is the alternate label
                    // string.
                    override fun createFromParcel(source: Parcel): ButtonComponent =
                            ButtonComponent(
                                    (if (source.readInt() != 0) Icon.valueOf(source.readString()!!) else null),
                                    source.readString(),
                                    source.readParcelable(ButtonComponent::class.java.classLoader),
                                    (if (source.readInt() != 0) Icon.valueOf(source.readString()!!) else null),
                                    source.readString(),
                                    source.readParcelable(ButtonComponent::class.java.classLoader),
                                    (if (source.readInt() != 0) ButtonStyle.valueOf(source.readString()!!) else null)
                            )

                    override fun newArray(size: Int): Array<ButtonComponent?> = arrayOfNulls(size)
                }
    }
}
