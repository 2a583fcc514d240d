/*
 * Turns a picked photo file into capture results, running as a Runnable on a worker. It reads the
 * EXIF orientation, decodes and then deletes the file, rotates the bitmap and extracts photos
 * through CaptureUtil against the activity's current capture. When the capture's first scanner is
 * PDF_417 with a SUBMIT detect action, the work goes to the activity's barcode scan and the method
 * returns early. Otherwise the result is posted to the main thread for v1Manager. Fatal errors and
 * completion both go through activity.runnableHandler, so the activity is only touched from that
 * handler's thread for those steps.
 */
package com.bratavia.berbixverify.activities

import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import com.bratavia.berbixverify.bitmap.BrataviaBitmapUtil
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.ScanType
import com.bratavia.berbixverify.exceptions.UnexpectedStateError
import com.bratavia.berbixverify.types.CaptureMethod
import com.bratavia.berbixverify.util.CaptureUtil
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import java.io.File
import java.util.concurrent.ExecutorService

internal class BrataviaActivityHandlePhotoFileClosure(
    private val activity: BrataviaActivity,
    private val currentPhotoFile: File,
    private val executor: ExecutorService
) : Runnable {

    override fun run() {
        val exifInterface = ExifInterface(currentPhotoFile.absolutePath)
        // Rotation stays 0 for undefined, normal, flipped or transposed orientations. Only the
        // three pure rotations map to degrees, so ROTATE_90 passes 90 to rotateImage.
        var rotation = 0
        val orientation = exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_UNDEFINED
        )
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
            else -> {}
        }

        // The file is deleted right after decoding, whether or not decoding worked, so a failed
        // decode cannot be retried from the file.
        val bitmap = BitmapFactory.decodeFile(currentPhotoFile.absolutePath, BitmapFactory.Options()).also {
            currentPhotoFile.delete()
        }
        val capture = activity.capture
        // A missing capture or a photo that cannot be decoded is reported as a fatal error on the
        // main thread.
        if (capture == null || bitmap == null) {
            activity.runnableHandler.post { activity.handleFatalError(UnexpectedStateError("unable to read photo")) }
            return
        }
        val rotatedBitmap = BrataviaBitmapUtil.rotateImage(bitmap, rotation)

        val result = CaptureUtil.extractPhotos(
            activity,
            rotatedBitmap,
            capture,
            captureMethod = CaptureMethod.FILE_UPLOAD
        )

        // Only the first scanner is checked. A missing scanner, type or non-PDF_417 type falls
        // through to the normal completion post.
        activity.capture?.scanners?.firstOrNull()?.let { scanner ->
            scanner.type?.apply {
                when (this) {
                    ScanType.PDF_417 -> {
                        if (ActionType.SUBMIT == scanner.detect?.actionType) {
                            val barcodeScanner = BarcodeScanning.getClient(
                                BarcodeScannerOptions.Builder()
                                    .setBarcodeFormats(Barcode.FORMAT_PDF417)
                                    .build()
                            )
                            // The return after this call skips the completion post at the end of
                            // run, so in this case any handling of the result is left to the
                            // barcode path.
                            activity.scanImageForBarcode(
                                result,
                                barcodeScanner,
                                rotatedBitmap,
                                bitmap,
                                rotatedBitmap,
                                executor,
                                scanner,
                                0
                            )
                            barcodeScanner.close()
                            return
                        }
                    }
                    else -> {}
                }
            }
        }
        activity.runnableHandler.post {
            // capture is read again when the post runs, so pickFile reflects the activity's state
            // at that moment, not at extraction time.
            activity.v1Manager?.handlePhotoCaptureComplete(activity.capture?.pickFile, result)
        }
    }
}
