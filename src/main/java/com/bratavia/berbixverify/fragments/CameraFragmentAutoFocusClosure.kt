/*
 * A shared autofocus callback that ignores whether focus succeeded.
 */
package com.bratavia.berbixverify.fragments

import com.bratavia.berbixverify.util.CameraSource

internal object CameraFragmentAutoFocusClosure : CameraSource.AutoFocusCallback {
    override fun onAutoFocus(focused: Boolean) {}
}
