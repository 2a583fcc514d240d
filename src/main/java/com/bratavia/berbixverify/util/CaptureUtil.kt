/*
 * Picks the capture settings for an action and turns one captured bitmap into the photos that the
 * capture's extractors ask for. A caller first gets a Capture from findCapture, then passes the
 * bitmap to extractPhotos, optionally with a separate scan frame and a detected barcode.
 * extractPhotos walks the extractors in order, scaling, cropping and encoding the image for each
 * one. aspectRatio and findExtractor read settings from the same Capture. No state is kept between
 * calls.
 */
package com.bratavia.berbixverify.util

import android.content.Context
import android.graphics.Bitmap
import com.bratavia.berbixverify.bitmap.BrataviaBitmapUtil
import com.bratavia.berbixverify.datatypes.Capture
import com.bratavia.berbixverify.datatypes.CaptureAction
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.Extractor
import com.bratavia.berbixverify.datatypes.ExtractorType
import com.bratavia.berbixverify.datatypes.PickFileAction
import com.bratavia.berbixverify.types.CaptureMethod
import com.google.mlkit.vision.barcode.common.Barcode

internal sealed class CaptureUtil {
    companion object {
        /**
         * Returns the first capture whose name equals the action's capture. If no name matches, it
         * falls back to the first capture in the list, so a mismatched name still yields a capture
         * unless the list is null or empty.
         */
        fun findCapture(captureAction: CaptureAction, captures: List<Capture>?): Capture? {
            return captures?.filter { it.name?.equals(captureAction.capture) == true }?.firstOrNull() ?: captures?.getOrNull(0)
        }

        /**
         * Uses the same lookup and fallback as above, keyed by the file-pick action's capture
         * name.
         */
        fun findCapture(pickFileAction: PickFileAction, captures: List<Capture>?): Capture? {
            return captures?.filter { it.name?.equals(pickFileAction.capture) == true }?.firstOrNull() ?: captures?.getOrNull(0)
        }

        /**
         * Produces photos in extractor order. OVERLAY adds nothing unless captureMethod is
         * BRATAVIA_OVERLAY, and SCANNER adds nothing without a pdf417 barcode.
         */
        fun extractPhotos(
            context: Context,
            original: Bitmap,
            capture: Capture,
            scanPhoto: Bitmap? = null,
            barcode: Barcode? = null,
            captureMethod: CaptureMethod? = null,
            previewRatio: Double? = null
        ): CapturedPhotos {
            // A null extractor list yields an empty CapturedPhotos rather than failing.
            val photos = mutableListOf<CapturedPhoto>()
            capture.extractors?.forEach { extractor ->
                when (extractor.type) {
                    ExtractorType.FULL -> {
                        // Scales the whole image by extractor.pixels and encodes JPEG bytes, while
                        // the recorded mimeType comes from extractor.format.
                        val scaledBitmap = BrataviaBitmapUtil.scaleImage(original, extractor.pixels)
                        val contents = BrataviaBitmapUtil.saveToJpgBytes(context, scaledBitmap)
                        // Unnamed extractors get a fixed default file name.
                        val name = extractor.name ?: "full.jpg"
                        photos.add(CapturedPhoto(name, contents, extractor, captureMethod = captureMethod, mimeType = extractor.format))
                    }
                    ExtractorType.OVERLAY -> {
                        if (CaptureMethod.BRATAVIA_OVERLAY == captureMethod) {
                            // Crops using the capture's aspect ratio (1.6 when no window ratio is
                            // set) and the caller's previewRatio, with extractor.pixels truncated
                            // to Int.
                            val cropped = BrataviaBitmapUtil.cropBitmap(
                                original,
                                aspectRatio(capture),
                                previewRatio,
                                extractor.pixels.toInt()
                            )
                            val contents = BrataviaBitmapUtil.saveToJpgBytes(context, cropped)
                            val name = extractor.name ?: "card.jpg"
                            photos.add(CapturedPhoto(name, contents, extractor, captureMethod = captureMethod, mimeType = extractor.format))
                        }
                    }
                    ExtractorType.SCANNER -> {
                        // If neither branch below sets contents, the null check at the end adds
                        // nothing for this extractor.
                        var contents: ByteArray? = null
                        var rawValue: String? = null

                        if ("pdf417_scanner" == extractor.source && barcode != null) {
                            // Crops the barcode's bounding box from scanPhoto when one is given,
                            // else from original. Width and height come from that same bitmap, so
                            // the box and the dimensions refer to one image. A "quantize" entry in
                            // transforms is passed as a flag.
                            val cropped = BrataviaBitmapUtil.cropDetected(
                                scanPhoto ?: original,
                                barcode.boundingBox!!,
                                scanPhoto?.width ?: original.width,
                                scanPhoto?.height ?: original.height,
                                extractor.pixels.toInt(),
                                extractor.transforms?.contains("quantize") == true
                            )
                            // Encodes PNG only when format contains "png", for example
                            // "image/png"; any other format, or a null one, gives JPEG.
                            contents = if (extractor.format?.contains("png") == true) {
                                BrataviaBitmapUtil.saveToPngBytes(context, cropped)
                            } else {
                                BrataviaBitmapUtil.saveToJpgBytes(context, cropped)
                            }
                            // The decoded barcode text travels with the cropped image in the
                            // CapturedPhoto.
                            rawValue = barcode.rawValue
                        } else if ("document_scanner" == extractor.source) {
                        }

                        contents?.let {
                            photos.add(CapturedPhoto(extractor.name!!, it, extractor, rawValue, captureMethod = captureMethod, mimeType = extractor.format))
                        }
                    }
                    else -> {
                        // Any other extractor type is handled the same as FULL.
                        val scaledBitmap = BrataviaBitmapUtil.scaleImage(original, extractor.pixels)
                        val contents = BrataviaBitmapUtil.saveToJpgBytes(context, scaledBitmap)
                        val name = extractor.name ?: "full.jpg"
                        photos.add(CapturedPhoto(name, contents, extractor, captureMethod = captureMethod, mimeType = extractor.format))
                    }
                }
            }
            return CapturedPhotos(photos)
        }

        /**
         * Falls back to 1.6 when the capture has no window or no ratio; otherwise the ratio is
         * converted to Double.
         */
        fun aspectRatio(capture: Capture): Double {
            return capture.window?.ratio?.toDouble() ?: 1.6
        }

        /**
         * Returns the first extractor of the given type, or null when there is none or the list is
         * null; later extractors of that type are ignored.
         */
        fun findExtractor(capture: Capture, type: ExtractorType): Extractor? {
            return capture.extractors?.filter { it.type == type }?.firstOrNull()
        }
    }
}
