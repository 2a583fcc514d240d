/*
 * Checks BrataviaBitmapUtil's rotation, NV21 frame conversion, cropping, black-and-white
 * quantizing, downscaling and PNG encoding on small synthetic images. coded builds bitmaps whose
 * pixel colours record their own position. origin reads that back from the top-left pixel, so the
 * offset of a crop can be checked from the output alone.
 */
package com.bratavia.berbixverify.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import com.bratavia.berbixverify.testing.TestCamera
import com.google.android.gms.common.images.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrataviaBitmapUtilTest {
    /**
     * Needed only by saveToPngBytes.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** Each pixel's colour tells where it came from: red = x / 8, green = y / 8. */
    private fun coded(w: Int, h: Int) =
        Bitmap.createBitmap(IntArray(w * h) { Color.rgb(it % w / 8, it / w / 8, 0) }, w, h, Bitmap.Config.ARGB_8888)

    /**
     * Multiplying back by 8 recovers the source position rounded down to a multiple of 8; for
     * example, a green of 64 means a source row from 512 to 519.
     */
    private fun origin(b: Bitmap) = Pair(Color.red(b.getPixel(0, 0)) * 8, Color.green(b.getPixel(0, 0)) * 8)

    @Test
    fun turnsPhotosAndPreviewFramesUpright() {
        // A 4×2 image whose only red pixel is (0, 0), so after each turn the red pixel shows where
        // the top-left corner went.
        val photo = Bitmap.createBitmap(IntArray(8) { if (it == 0) Color.RED else Color.BLUE }, 4, 2, Bitmap.Config.ARGB_8888)
        // A quarter turn clockwise puts (0, 0) at (1, 0) of the 2×4 result. -90 lands where 270
        // does, at (0, 3).
        for ((degrees, corner) in listOf(90 to Pair(1, 0), 180 to Pair(3, 1), 270 to Pair(0, 3), -90 to Pair(0, 3))) {
            val turned = BrataviaBitmapUtil.rotateImage(photo, degrees)
            val size = if (degrees == 180) Size(4, 2) else Size(2, 4)
            assertEquals("$degrees", size, Size(turned.width, turned.height))
            assertEquals("$degrees", Color.RED, turned.getPixel(corner.first, corner.second))
        }
        // A full turn returns the same instance rather than a copy.
        assertSame(photo, BrataviaBitmapUtil.rotateImage(photo, 360))

        // A landscape frame, bright on its left, turned a quarter clockwise: bright on top.
        val frame = TestCamera.frame(8, 4) { x, _ -> if (x < 4) 235 else 16 }
        // Rotation 1 is one quarter turn: an 8×4 frame comes out 4×8.
        val upright = BrataviaBitmapUtil.fixOrientation(frame, Size(8, 4), 1)
        assertEquals(Size(4, 8), Size(upright.width, upright.height))
        // Luma 235 with neutral chroma comes out as grey 254, and luma 16 comes out as black.
        assertEquals(Color.rgb(254, 254, 254), upright.getPixel(1, 2))
        assertEquals(Color.BLACK, upright.getPixel(1, 6))
        // NV21 holds V before U: these values are red.
        val red = BrataviaBitmapUtil.fixOrientation(byteArrayOf(81, 81, 81, 81, 240.toByte(), 90), Size(2, 2), 0)
        assertEquals(Color.rgb(254, 0, 0), red.getPixel(1, 1))
    }

    @Test
    fun cropsWhatThePreviewShowedAndDetectedBoxes() {
        // A 9:16 photo of which the preview showed the middle 3:4; the window is a 1.6 band of that.
        val photo = BrataviaBitmapUtil.cropBitmap(coded(900, 1600), 1.6, previewRatio = 0.75)
        assertEquals(Size(900, 563), Size(photo.width, photo.height))
        assertEquals(Pair(0, 512), origin(photo))

        // In the coded image, the top-left is darkest and the bottom-right brightest. With the
        // last argument true, every output pixel is pure black or white.
        val quantized = BrataviaBitmapUtil.cropDetected(coded(400, 200), Rect(0, 0, 400, 200), 400, 200, 1_000_000, true)
        assertEquals(Color.BLACK, quantized.getPixel(0, 0))
        assertEquals(Color.WHITE, quantized.getPixel(399, 199))
        assertTrue((0 until 400).all { quantized.getPixel(it, 100) in setOf(Color.BLACK, Color.WHITE) })
    }

    @Test
    fun scalesDownToThePixelBudgetOnly() {
        val photo = coded(1200, 900)
        // 1200×900 is 1,080,000 pixels. The factor √(100,000 / 1,080,000) ≈ 0.304 gives 365×273
        // once truncated, which is 99,645 pixels, inside the budget.
        val scaled = BrataviaBitmapUtil.scaleImage(photo, 100_000)
        assertEquals(Size(365, 273), Size(scaled.width, scaled.height))
        // A budget the image already fits returns the same instance; a budget of 0 leaves it
        // untouched too.
        assertSame(photo, BrataviaBitmapUtil.scaleImage(photo, 2_000_000))
        assertSame(photo, BrataviaBitmapUtil.scaleImage(photo, 0))

        val png = BrataviaBitmapUtil.saveToPngBytes(context, scaled)
        // Decoding the PNG gives back the scaled size.
        val decoded = BitmapFactory.decodeByteArray(png, 0, png.size)
        assertEquals(Size(365, 273), Size(decoded.width, decoded.height))
    }
}
