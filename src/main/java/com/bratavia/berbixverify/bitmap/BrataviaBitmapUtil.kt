package com.bratavia.berbixverify.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import com.google.android.gms.common.images.Size
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Image work for captures: turning photos and preview frames upright, cropping to the capture
 * window, scaling to a pixel budget and encoding the results.
 */
object BrataviaBitmapUtil {
    const val DEFAULT_MAX_PIXELS = 2_000_000
    private const val JPEG_QUALITY = 90

    /** Turns the bitmap clockwise by a multiple of 90 degrees (other angles round down to one). */
    fun rotateImage(bitmap: Bitmap, degrees: Int): Bitmap {
        val turns = Math.floorMod(degrees, 360) / 90
        if (turns == 0) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val out = if (turns == 2) Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        else Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888)
        // One line at a time, so a full-size photo is never held as a second pixel array.
        val line = IntArray(max(w, h))
        if (turns == 2) {
            for (y in 0 until h) {
                bitmap.getPixels(line, 0, w, 0, y, w, 1)
                line.reverse(0, w)
                out.setPixels(line, 0, w, 0, h - 1 - y, w, 1)
            }
        } else {
            for (x in 0 until w) {
                // Column x becomes row x (a quarter turn clockwise, read bottom up) or row w-1-x.
                bitmap.getPixels(line, 0, 1, x, 0, 1, h)
                if (turns == 1) line.reverse(0, h)
                out.setPixels(line, 0, h, 0, if (turns == 1) x else w - 1 - x, h, 1)
            }
        }
        return out
    }

    /**
     * Decodes an NV21 preview frame of the given size and turns it upright. The rotation is in
     * quarter turns clockwise, as CameraSource reports it.
     */
    fun fixOrientation(data: ByteArray, previewSize: Size?, rotation: Int): Bitmap {
        val size = requireNotNull(previewSize) { "no preview size" }
        val w = size.width
        val h = size.height
        val colors = IntArray(w * h)
        for (y in 0 until h) {
            val uvRow = w * h + (y shr 1) * w
            for (x in 0 until w) {
                val lum = max((data[y * w + x].toInt() and 0xff) - 16, 0) * 1192
                val uv = uvRow + (x and 1.inv())
                val v = (data[uv].toInt() and 0xff) - 128
                val u = (data[uv + 1].toInt() and 0xff) - 128
                val r = (lum + 1634 * v).coerceIn(0, 262143)
                val g = (lum - 833 * v - 400 * u).coerceIn(0, 262143)
                val b = (lum + 2066 * u).coerceIn(0, 262143)
                colors[y * w + x] = Color.rgb(r shr 10, g shr 10, b shr 10)
            }
        }
        return rotateImage(Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888), rotation * 90)
    }

    /**
     * Crops the centred window of the given ratio (width / height). With a previewRatio, the photo
     * is first cut to the centred part of that ratio, which is what the preview showed, and the
     * window is taken from that. The result is scaled down to at most maxPixels.
     */
    fun cropBitmap(
        bitmap: Bitmap,
        aspectRatio: Double,
        previewRatio: Double? = null,
        maxPixels: Int = DEFAULT_MAX_PIXELS
    ): Bitmap {
        var region = Rect(0, 0, bitmap.width, bitmap.height)
        if (previewRatio != null && previewRatio > 0) region = centred(region, previewRatio)
        if (aspectRatio > 0) region = centred(region, aspectRatio)
        val cropped = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height())
        return scaleImage(cropped, maxPixels.toLong())
    }

    private fun centred(region: Rect, ratio: Double): Rect {
        var w = region.width()
        var h = region.height()
        if (w > h * ratio) w = max(1, (h * ratio).roundToInt()) else h = max(1, (w / ratio).roundToInt())
        val left = region.left + (region.width() - w) / 2
        val top = region.top + (region.height() - h) / 2
        return Rect(left, top, left + w, top + h)
    }

    /** Scales down, keeping the shape, to at most the given number of pixels; never scales up. */
    fun scaleImage(bitmap: Bitmap, pixels: Long): Bitmap {
        val area = bitmap.width.toLong() * bitmap.height
        if (pixels <= 0 || area <= pixels) return bitmap
        val scale = sqrt(pixels.toDouble() / area)
        // The small margin keeps a side that should come out whole (e.g. 600 * 2/3) from losing a pixel.
        val w = max(1, (bitmap.width * scale + 1e-6).toInt())
        val h = max(1, (bitmap.height * scale + 1e-6).toInt())
        return Bitmap.createScaledBitmap(bitmap, w, h, true)
    }

    @Suppress("UNUSED_PARAMETER")
    fun saveToJpgBytes(context: Context, bitmap: Bitmap): ByteArray =
        compress(bitmap, Bitmap.CompressFormat.JPEG, JPEG_QUALITY)

    @Suppress("UNUSED_PARAMETER")
    fun saveToPngBytes(context: Context, bitmap: Bitmap): ByteArray =
        compress(bitmap, Bitmap.CompressFormat.PNG, 100)

    private fun compress(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
        val out = ByteArrayOutputStream()
        check(bitmap.compress(format, quality, out)) { "could not encode image" }
        return out.toByteArray()
    }

    /**
     * Cuts a detected object's box out of the bitmap (width x height, the size its caller passes),
     * clipped to the bitmap. The cut is scaled to at most maxPixels, and with quantize every pixel
     * becomes black or white against the cut's mean brightness.
     */
    @Suppress("UNUSED_PARAMETER")
    fun cropDetected(bitmap: Bitmap, box: Rect, width: Int, height: Int, maxPixels: Int, quantize: Boolean): Bitmap {
        val area = Rect(box).apply { intersect(0, 0, bitmap.width, bitmap.height) }
        val cut = scaleImage(
            Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height()), maxPixels.toLong())
        if (!quantize) return cut
        val w = cut.width
        val h = cut.height
        val pixels = IntArray(w * h)
        cut.getPixels(pixels, 0, w, 0, 0, w, h)
        val lums = IntArray(pixels.size) { luminance(pixels[it]) }
        val threshold = lums.average()
        for (i in pixels.indices) pixels[i] = if (lums[i] < threshold) Color.BLACK else Color.WHITE
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun luminance(color: Int) =
        (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000
}
