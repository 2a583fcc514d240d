package com.bratavia.berbixverify.fragments

import com.bratavia.berbixverify.util.CameraSource

internal object CameraFragmentOnViewCreatedClosure1x1 : CameraSource.AutoFocusCallback {
    override fun onAutoFocus(focused: Boolean) {}
}
