/*
 * Runs text recognition on one camera frame and only logs how many text blocks were found. It
 * builds no photo and makes no call to v1Manager. As in the barcode scan, the frame is cropped to
 * the capture's aspect ratio when an overlay extractor exists. The recognizer task is awaited on
 * the executor for up to BARCODE_TASK_TIMEOUT milliseconds.
 */
package com.bratavia.berbixverify.fragments

import android.graphics.Bitmap
import android.util.Log
import com.bratavia.berbixverify.bitmap.BrataviaBitmapUtil
import com.bratavia.berbixverify.datatypes.ExtractorType
import com.bratavia.berbixverify.util.CaptureUtil
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.TimeUnit

/**
 * Runs text recognition on the current bitmap frame and logs the recognized text.
 */
internal class V1CaptureFragmentScanDocumentTaskClosure(
    private val fragment: V1CaptureFragment,
    private val onComplete: () -> Unit
) : (Bitmap) -> Unit {
    private val TAG = "V1CaptureFragment"

    override fun invoke(original: Bitmap) {
        fragment.executor.execute {
            val extractor = CaptureUtil.findExtractor(fragment.capture, ExtractorType.OVERLAY)
            val aspectAdjustedBitmap = if (extractor != null) {
                BrataviaBitmapUtil.cropBitmap(
                    original,
                    CaptureUtil.aspectRatio(fragment.capture))
            } else {
                original
            }
            // The task is null when recognizer is null, which goes to the warning branch.
            val task = fragment.recognizer?.process(InputImage.fromBitmap(aspectAdjustedBitmap, 0))
            if (task != null) {
                try {
                    val text = Tasks.await(
                        task,
                        fragment.BARCODE_TASK_TIMEOUT,
                        TimeUnit.MILLISECONDS
                    )
                    // Only the block count is logged; the recognized text itself is discarded.
                    Log.i("DOCUMENT_SCANNER", "${text.textBlocks.size} text blocks recognized")
                } catch (exception: Exception) {
                    Log.w(TAG, "Error scanning document", exception)
                }
            } else {
                Log.w(TAG, "null task and scanner")
            }

            // This runs on every path (success, timeout, error or missing recognizer), so the
            // caller is always released after a document scan.
            onComplete()
        }
    }
}
