/*
 * Groups an optional action with optional lists of captures, outputs and screens and an optional
 * messages object, and Moshi parses the action under the BrataviaAction qualifier. writeToParcel
 * and the Creator share one layout: the action first, then a presence flag for each remaining
 * field, with each list written as a count followed by its items. Captures, messages and screens
 * use their own writeToParcel and CREATOR with no class name, while outputs go through
 * writeParcelable, so both sides must make the same choice for each field.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Directive(
    @BrataviaAction val action: Action?,
    val captures: List<Capture>?,
    val messages: Messages?,
    val outputs: List<Output>?,
    val screens: List<Screen>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeParcelable records the class name along with the data, and a null action is written
        // so that readParcelable returns null.
        dest.writeParcelable(action, flags)

        captures?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { item -> item.writeToParcel(dest, 0) }
        } ?: dest.writeInt(0)

        messages?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)

        outputs?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { item -> dest.writeParcelable(item, flags) }
        } ?: dest.writeInt(0)

        screens?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { item -> item.writeToParcel(dest, 0) }
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Directive> = Creator()
    }

    class Creator : Parcelable.Creator<Directive> {
        override fun createFromParcel(source: Parcel): Directive {
            return Directive(
                action = source.readParcelable(Directive::class.java.classLoader),
                captures = if (source.readInt() != 0) {
                    val size = source.readInt()
                    // An empty list is written as flag 1 and size 0 and is read back as an empty
                    // list, not null, because the range 1..0 runs no iterations.
                    ArrayList<Capture>(size).also {
                        (1..size).forEach { _ -> it.add(Capture.CREATOR.createFromParcel(source)) }
                    }
                } else null,
                messages = if (source.readInt() != 0) Messages.CREATOR.createFromParcel(source) else null,
                outputs = if (source.readInt() != 0) {
                    val size = source.readInt()
                    ArrayList<Output>(size).also {
                        (1..size).forEach { _ -> it.add(source.readParcelable(Directive::class.java.classLoader)) }
                    }
                } else null,
                screens = if (source.readInt() != 0) {
                    val size = source.readInt()
                    ArrayList<Screen>(size).also {
                        (1..size).forEach { _ -> it.add(Screen.CREATOR.createFromParcel(source)) }
                    }
                } else null
            )
        }

        override fun newArray(size: Int): Array<Directive?> {
            return arrayOfNulls(size)
        }
    }
}
