package com.bratavia.berbixverify.fragments

import com.google.android.gms.vision.barcode.Barcode

/** What a CameraFragment reports to the screen that hosts it. */
interface CameraFragmentListener {
    fun onBarcodeDetected(barcode: Barcode)

    fun onCameraStateError()

    fun onCameraStartError()
}
