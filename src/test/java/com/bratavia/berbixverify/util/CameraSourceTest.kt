/*
 * Robolectric tests for CameraSource, run against the TestCamera shadow, which setUp installs
 * again before each test. They check three things: which camera, sizes and orientation start()
 * settles on; how preview frames reach a captureFrame callback or a detector; and that takePicture
 * and autoFocus act only between start and stop. The source helper gives most sources the same
 * requested settings, so the expected sizes in the assertions follow from a 600x400 request on the
 * back camera.
 */
@file:Suppress("DEPRECATION")

package com.bratavia.berbixverify.util

import android.hardware.Camera
import android.util.SparseArray
import android.view.SurfaceView
import com.bratavia.berbixverify.testing.TestCamera
import com.google.android.gms.common.images.Size
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestCamera::class])
class CameraSourceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val holder = SurfaceView(context).holder

    /**
     * Defaults give a camera with no detector in v1 mode. The requested 600x400 preview is not
     * offered, so the first test expects 640x480, the closer of the offered sizes.
     */
    private fun source(detector: Detector<*>? = null, v1Mode: Boolean = true) = CameraSource.Builder(context, detector)
        .setRequestedPreviewSize(600, 400)
        .setRequestedFps(30)
        .setFacing(CameraSource.CAMERA_FACING_BACK)
        .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
        .isV1Mode(v1Mode)
        .build()

    /**
     * Finds nothing; it records each frame's metadata and counts its releases, so a double release
     * of the source can be checked to reach it once.
     */
    private class RecordingDetector : Detector<Int>() {
        // A blocking queue lets the test wait, with a timeout, for a frame that may be detected on
        // another thread.
        val frames = LinkedBlockingQueue<Frame.Metadata>()
        var releases = 0

        init {
            // A Detector needs a processor set before it can receive frames; this one ignores the
            // results.
            setProcessor(object : Processor<Int> {
                override fun receiveDetections(detections: Detections<Int>) {}
                override fun release() {}
            })
        }

        override fun detect(frame: Frame): SparseArray<Int> = SparseArray<Int>().also { frames.add(frame.metadata) }

        override fun release() {
            releases++
            super.release()
        }
    }

    @Before
    fun setUp() = TestCamera.install()

    @Test
    fun opensTheRequestedCameraAtTheNearestSupportedSettings() {
        val v1 = source().start(holder)
        // Robolectric's camera offers 320x240 and 640x480 previews, pictures up to 800x600.
        assertEquals(Size(640, 480), v1.previewSize)
        assertEquals(Size(800, 600), v1.pictureSize)
        assertEquals(1, v1.rotation)
        assertEquals(90, TestCamera.open!!.displayOrientation)
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, v1.focusMode)
        v1.release()
        // With v1Mode off, the expected picture size equals the preview size rather than the
        // largest picture, 800x600.
        assertEquals(Size(640, 480), source(v1Mode = false).start(holder).pictureSize)

        // Built without the helper. The test expects no front camera, so start must throw
        // IOException; if it returns normally, the test reaches fail.
        val front = CameraSource.Builder(context, null).setFacing(CameraSource.CAMERA_FACING_FRONT).build()
        try {
            front.start(holder)
            fail("no front camera")
        } catch (expected: IOException) {
        }
    }

    @Test
    fun keepsTheLatestFrameForCaptureOrFeedsTheDetector() {
        val camera = source().start(holder)
        val device = TestCamera.open!!
        // Two frames arrive before the capture. The callback must get the later one by identity,
        // and the earlier buffer must have been handed back through addCallbackBuffer.
        val (first, second, third) = List(3) { TestCamera.frame(640, 480) }
        device.invokePreviewCallback(first)
        device.invokePreviewCallback(second)
        var got: ByteArray? = null
        camera.captureFrame { got = it }
        assertSame(second, got)
        assertTrue(device.addedCallbackBuffers.any { it === first })

        got = null
        // Nothing is pending after the first capture, so this callback must wait and receive the
        // next frame, third.
        camera.captureFrame { got = it }
        assertNull(got)
        device.invokePreviewCallback(third)
        assertSame(third, got)
        camera.release()

        val detector = RecordingDetector()
        val scanning = source(detector, v1Mode = false).start(holder)
        TestCamera.open!!.invokePreviewCallback(TestCamera.frame(640, 480))
        val frame = detector.frames.poll(5, TimeUnit.SECONDS)!!
        // Width, height and rotation must match the 640x480 frame and the rotation of 1 seen in
        // the first test.
        assertEquals(listOf(640, 480, 1), listOf(frame.width, frame.height, frame.rotation))
        scanning.release()
        // Releasing twice must release the detector only once.
        scanning.release()
        assertEquals(1, detector.releases)
    }

    @Test
    fun picturesAndFocusOnlyWhileOpen() {
        val camera = source()
        var focused: Boolean? = null
        // Before start, neither callback may run: focused stays null and the picture callback
        // would fail the test.
        camera.autoFocus { focused = it }
        camera.takePicture({}, { fail("camera closed") })

        camera.start(holder)
        TestCamera.picture = byteArrayOf(1, 2, 3)
        var shutter = false
        var picture: ByteArray? = null
        camera.takePicture({ shutter = true }, { picture = it })
        assertTrue(shutter)
        assertArrayEquals(byteArrayOf(1, 2, 3), picture)
        // The preview must still be running after a picture is taken.
        assertTrue(TestCamera.open!!.isPreviewing)

        // The autoFocus request made while closed never reports, even once the camera is open.
        assertNull(focused)
        camera.autoFocus { focused = it }
        // The focus result arrives only when the shadow camera fires its auto focus callback.
        TestCamera.open!!.invokeAutoFocusCallback(true, null)
        assertEquals(true, focused)
        camera.stop()
        assertFalse(TestCamera.open!!.isPreviewing)
    }
}
