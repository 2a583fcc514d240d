package com.bratavia.berbixverify.datatypes

import android.os.Parcel
import android.os.Parcelable
import com.bratavia.berbixverify.adapters.BrataviaAction
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A scanner configuration for a scanning algorithm.
 *
 * A scanner defines a series of algorithmic checks that should be continuously run against the
 * client's camera view to identify when a Bratavia Snapshot should be taken. It also defines timeouts.
 */
@JsonClass(generateAdapter = true)
data class Scanner(
        /** The amount of time in milliseconds to be used between captures. */
        val delay: Long?,
        /** Contains whether to detect a particular object always or sometimes. */
        @BrataviaAction
        val detect: Action?,
        /** The behavior desired after a Bratavia Snapshot is taken.  */
        @BrataviaAction
        val reset: Action?,
        /** The amount of time in milliseconds between detection attempts. */
        val frequency: Long?,
        /** Whether to hide the attach photo button after the final allowed capture attempt. */
        @Json(name = "hide_button")
        val hideButton: Boolean = false,
        /** The maximum number of snapshot attempts that can be performed. */
        @Json(name = "max_attempts")
        val maxAttempts: Int = 1,
        /** Rich text message displayed to help the user understand how to capture photos. */
        val messages: Messages?,
        val name: String?,
        // Scanning mode to use
        @Json(name = "scan_mode")
        val scanMode: ScanMode?,
        val specifics: ScannerSpecifics?,
        /** The amount of time in milliseconds to wait before failing a scan. */
        val timeout: Long?,
        // Type of scanner
        val type: ScanType?
) : Parcelable {

    constructor(parcel: Parcel) : this(
            (if (parcel.readInt() != 0) parcel.readLong() else null),
            parcel.readParcelable(Scanner::class.java.getClassLoader()),
            parcel.readParcelable(Scanner::class.java.getClassLoader()),
            (if (parcel.readInt() != 0) parcel.readLong() else null),
            parcel.readInt() != 0,
            parcel.readInt(),
            if (parcel.readInt() != 0) Messages.CREATOR.createFromParcel(parcel) else null,
            parcel.readString(),
            if (parcel.readInt() != 0) ScanMode.valueOf(parcel.readString()!!) else null,
            if (parcel.readInt() != 0) ScannerSpecifics.CREATOR.createFromParcel(parcel) else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) ScanType.valueOf(parcel.readString()!!) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (null != delay) {
            parcel.writeInt(1)
            parcel.writeLong(delay)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeParcelable(detect, flags)
        parcel.writeParcelable(reset, flags)
        if (null != frequency) {
            parcel.writeInt(1)
            parcel.writeLong(frequency)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt((if (hideButton) 1 else 0))
        parcel.writeInt(maxAttempts)
        if (null != messages) {
            parcel.writeInt(1)
            messages.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(name)
        if (null != scanMode) {
            parcel.writeInt(1)
            parcel.writeString(scanMode.name)
        } else {
            parcel.writeInt(0)
        }
        if (null != specifics) {
            parcel.writeInt(1)
            specifics.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (null != timeout) {
            parcel.writeInt(1)
            parcel.writeLong(timeout)
        } else {
            parcel.writeInt(0)
        }
        if (null != type) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Scanner> {
            override fun createFromParcel(parcel: Parcel): Scanner = Scanner(parcel)
            override fun newArray(size: Int): Array<Scanner?> = arrayOfNulls(size)
        }
    }
}
