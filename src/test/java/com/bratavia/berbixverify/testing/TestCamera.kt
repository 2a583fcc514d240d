@file:Suppress("DEPRECATION")

package com.bratavia.berbixverify.testing

import android.graphics.Bitmap
import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import java.io.ByteArrayOutputStream

/**
 * The device camera as the tests drive it: Robolectric's camera, whose pictures are the JPEG set
 * in [picture] (Robolectric's own gives empty bytes), and whose open instance is [open], so a test
 * can hand it preview frames with invokePreviewCallback.
 */
@Implements(Camera::class)
class TestCamera : ShadowCamera() {
    @Implementation
    override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
        shutter?.onShutter()
        jpeg?.onPictureTaken(picture, null)
    }

    @Implementation
    override fun setPreviewCallbackWithBuffer(callback: Camera.PreviewCallback?) {
        super.setPreviewCallbackWithBuffer(callback)
        if (callback != null) open = this
    }

    companion object {
        var picture = ByteArray(0)
        var open: TestCamera? = null

        /** One back camera mounted a quarter turn from the screen, as on most phones. */
        fun install() {
            clearCameraInfo()
            addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
            open = null
        }

        /** An NV21 frame of neutral colour whose brightness is luma(x, y). */
        fun frame(w: Int, h: Int, luma: (Int, Int) -> Int = { _, _ -> 128 }) =
            ByteArray(w * h * 3 / 2) { if (it < w * h) luma(it % w, it / w).toByte() else 128.toByte() }

        fun jpeg(bitmap: Bitmap): ByteArray =
            ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }
}
