/*
 * Crops the document photo out of a full camera frame and hands it to v1Manager. The work runs on
 * the fragment's executor. The result is then posted to the fragment's handler, which releases the
 * fragment's lock and drops any queued LOCK_MESSAGE_INT message.
 */
package com.bratavia.berbixverify.fragments

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.types.CaptureMethod
import com.bratavia.berbixverify.util.CaptureUtil

/**
 * Extracts the photos from a captured frame and passes them to the V1Manager.
 */
internal class V1CaptureFragmentCapturePhotoClosure(
    private val fragment: V1CaptureFragment,
    private val activity: FragmentActivity,
    private val target: Action?
) : (Bitmap) -> Unit {

    override fun invoke(original: Bitmap) {
        fragment.executor.execute {
            // If capture is null, nothing is posted, so this path neither unlocks nor removes the
            // message. previewRatio is height divided by width: a 1080x1920 preview gives 0.5625,
            // and a missing previewSize gives 0/1 = 0.0.
            fragment.capture?.let { capture ->
                val documentPhoto = CaptureUtil.extractPhotos(
                    activity,
                    original,
                    capture,
                    captureMethod = CaptureMethod.BRATAVIA_OVERLAY,
                    previewRatio = (fragment.camera?.camera?.previewSize?.height ?: 0).toDouble() /
                            (fragment.camera?.camera?.previewSize?.width ?: 1),
                )
                // These steps run in order on the handler thread, after the photo extraction has
                // finished on the executor.
                fragment.handler?.post {
                    fragment.v1Manager.handlePhotoCaptureComplete(target, documentPhoto)
                    fragment.lock.unlock()
                    fragment.handler?.removeMessages(fragment.LOCK_MESSAGE_INT)
                }
            }
        }
    }
}
