/*
 * Holds four optional color values that Moshi reads through the BrataviaColor qualifier and that
 * Android can pass between components as a Parcelable. Each field goes into the parcel as a
 * presence flag, followed by the value only when it is present. The Creator reads the fields back
 * in the same order, so writeToParcel and createFromParcel must change together.
 */
package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaColor
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Colors(
    @BrataviaColor val primary: Int?,
    @BrataviaColor val secondary: Int?,
    @BrataviaColor val breadcrumb: Int?,
    @BrataviaColor val link: Int?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * For example, primary 0xFF0000 with the other three null writes the sequence 1, 0xFF0000, 0,
     * 0, 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        primary?.let {
            dest.writeInt(1)
            dest.writeInt(primary)
        } ?: dest.writeInt(0)

        secondary?.let {
            dest.writeInt(1)
            dest.writeInt(secondary)
        } ?: dest.writeInt(0)

        breadcrumb?.let {
            dest.writeInt(1)
            dest.writeInt(breadcrumb)
        } ?: dest.writeInt(0)

        link?.let {
            dest.writeInt(1)
            dest.writeInt(link)
        } ?: dest.writeInt(0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Colors> = Creator()
    }

    class Creator : Parcelable.Creator<Colors> {
        override fun createFromParcel(source: Parcel): Colors {
            // Named arguments are evaluated in the order they are written, so each flag read comes
            // just before its value read, matching the layout from writeToParcel.
            return Colors(
                primary = if (source.readInt() != 0) source.readInt() else null,
                secondary = if (source.readInt() != 0) source.readInt() else null,
                breadcrumb = if (source.readInt() != 0) source.readInt() else null,
                link = if (source.readInt() != 0) source.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Colors?> {
            return arrayOfNulls(size)
        }
    }
}
