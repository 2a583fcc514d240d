package com.bratavia.berbixverify.datatypes

import android.os.Parcelable

/** Base of the overlays a capture window shows; [type] is the JSON "type" label it is read by. */
abstract class Overlay(val type: OverlayType?) : Parcelable {
    override fun describeContents(): Int = 0
}
