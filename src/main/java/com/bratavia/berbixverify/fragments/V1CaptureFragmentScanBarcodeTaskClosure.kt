/*
 * Scans one camera frame for a barcode and, on the first accepted one, builds a document photo for
 * v1Manager. On the executor, the frame is cropped to the capture's aspect ratio when an overlay
 * extractor exists. The frame then goes to barcodeScanner, and the result is awaited for up to
 * BARCODE_TASK_TIMEOUT milliseconds. An accepted barcode posts the photo and returns without
 * calling onComplete. A missing scanner, an error, a timeout, an empty result or no matching
 * barcode all fall through to onComplete.
 */
package com.bratavia.berbixverify.fragments

import android.graphics.Bitmap
import android.util.Log
import com.bratavia.berbixverify.bitmap.BrataviaBitmapUtil
import com.bratavia.berbixverify.datatypes.ExtractorType
import com.bratavia.berbixverify.datatypes.Scanner
import com.bratavia.berbixverify.types.CaptureMethod
import com.bratavia.berbixverify.util.CaptureUtil
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.TimeUnit

/**
 * Determine when can scan for barcode by checking if the scanner has finished searching and
 * stops searching.
 */
internal class V1CaptureFragmentScanBarcodeTaskClosure(
    private val fragment: V1CaptureFragment,
    private val scanner: Scanner,
    private val onComplete: () -> Unit
) : (Bitmap) -> Unit {
    private val TAG = "V1CaptureFragment"

    /**
     * Process the current bitmap by checking if there is a proper barcode in the current frame.
     * If a proper barcode exists, then assemble and pass along the photo and barcode to continue
     * the V1Manager Load Capture flow.
     */
    override fun invoke(original: Bitmap) {
        // This value is read on the calling thread and passed to extractPhotos. The extractor and
        // aspect-ratio lookups below read fragment.capture again on the executor.
        val capture = fragment.capture
        fragment.executor.execute {
            val extractor = CaptureUtil.findExtractor(fragment.capture, ExtractorType.OVERLAY)
            val aspectAdjustedBitmap = if (extractor != null) {
                BrataviaBitmapUtil.cropBitmap(
                    original,
                    CaptureUtil.aspectRatio(fragment.capture))
            } else {
                original
            }
            // Rotation 0 means the bitmap is treated as already upright. The task is null only
            // when barcodeScanner is null.
            val task = fragment.barcodeScanner?.process(InputImage.fromBitmap(aspectAdjustedBitmap, 0))
            if (task != null) {
                try {
                    // This blocks the executor thread. A timeout or a failed task throws, and the
                    // exception is caught below, which leads to onComplete.
                    val barcodes = Tasks.await(
                        task,
                        fragment.BARCODE_TASK_TIMEOUT,
                        TimeUnit.MILLISECONDS
                    )
                    // This is set whenever the await returns, even when no barcode is accepted.
                    fragment.scannerRanSuccessfully = true
                    if (barcodes.isNotEmpty()) {
                        for (barcode in barcodes) {
                            // Barcodes whose valueType matches none of the listed constants are
                            // skipped, and the loop moves on to the next one.
                            when (barcode.valueType) {
                                Barcode.TYPE_TEXT,
                                Barcode.TYPE_DRIVER_LICENSE,
                                Barcode.FORMAT_PDF417 -> {
                                    // Both the full frame and the cropped frame are passed along.
                                    // If activity is null, the !! throws, the exception is logged
                                    // below, and onComplete still runs.
                                    val documentPhoto = CaptureUtil.extractPhotos(
                                        fragment.activity!!,
                                        original,
                                        capture,
                                        scanPhoto = aspectAdjustedBitmap,
                                        barcode = barcode,
                                        captureMethod = CaptureMethod.BRATAVIA_OVERLAY
                                    )
                                    // v1Manager is called on the handler thread, with
                                    // scanner.detect as the target.
                                    fragment.handler?.post {
                                        fragment.v1Manager.handlePhotoCaptureComplete(scanner.detect, documentPhoto)
                                    }
                                    // Leaving the executor block here skips onComplete, so the
                                    // caller's completion callback does not run for an accepted
                                    // barcode.
                                    return@execute
                                }
                                else -> {
                                    // Nothing to do
                                }
                            }
                        }
                    }
                } catch (exception: Exception) {
                    Log.w(TAG, "Error scanning barcode", exception)
                }
            } else {
                // Reached when barcodeScanner is null, which makes this frame a no-op apart from
                // onComplete.
                Log.w(TAG, "null task and scanner")
            }

            // no barcode was accepted, so release the scanner
            onComplete()
        }
    }
}
