/*
 * Runs V1 capture flows from BrataviaSDK.startFlow with the TestCamera shadow in place of the
 * device camera. start optionally grants the camera permission, starts the flow and builds
 * BrataviaActivity from the started Intent. Helper methods wait for views to appear, fire
 * surfaceCreated to open the camera, and decode uploaded photos from the server to check pixel
 * colours. The tests cover four paths: in-app capture cropped to its window, scanners ending by
 * timeout, a denied camera falling back to the gallery, and a camera-app photo turned upright by
 * its EXIF orientation, followed by a cancelled request.
 */
package com.bratavia.berbixverify

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.fragments.V1CaptureFragment
import com.bratavia.berbixverify.testing.TestCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** The V1 capture jobs from BrataviaSDK.startFlow against the server replacement, the camera being Robolectric's. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestCamera::class])
class CaptureJobsTest : ServerTestSupport() {
    private lateinit var activity: BrataviaActivity

    @Before
    fun setUp() {
        // The test photo is 600 wide, so a centred window at ratio 1.6 is 375 rows tall and starts
        // 212.5 rows down; making rows 212 to 587 red puts red at every corner of a correct crop.
        TestCamera.install()
        // A portrait photo whose middle band, where the 1.6 window lies, is red.
        TestCamera.picture = photo(600, 800) { _, y -> y in 212 until 588 }
    }

    /**
     * Without the grant, the permission request is answered by hand in the test.
     */
    private fun start(clientToken: String, cameraAllowed: Boolean = true) {
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BrataviaSDK().startFlow(host, config(clientToken))
        activity = Robolectric.buildActivity(BrataviaActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup().get()
    }

    private fun result(): BrataviaResultStatus {
        idleUntil { activity.isFinishing }
        return BrataviaResultStatus.getStatus(shadowOf(activity).resultCode)
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so the wait ends once
     * the screen actually displays it.
     */
    private fun <T : View> shown(id: Int): T {
        idleUntil { activity.findViewById<View>(id)?.isShown == true }
        return activity.findViewById(id)
    }

    /**
     * performClick returns true only when a click listener ran.
     */
    private fun tap(id: Int) = assertTrue(shown<View>(id).performClick())

    /** The capture screen's surface comes up, so its camera opens. */
    private fun openCamera(): TestCamera {
        // The fake surface holder does not call its callbacks itself; toList copies them first so
        // callbacks added during the loop do not disturb it.
        val holder = shadowOf(shown<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // Returns the camera that TestCamera recorded as opened by the capture screen.
        return TestCamera.open!!
    }

    private fun started(): ShadowActivity.IntentForResult {
        // Peeking waits without consuming the started Intent; the next line then takes it.
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult
    }

    private fun sent(name: String) = ImageIO.read(ByteArrayInputStream(server.sessions.single().photos[name]))

    private fun assertColour(red: Boolean, image: BufferedImage, x: Int, y: Int) {
        val rgb = image.getRGB(x, y)
        // Red means a red channel above 180 and a blue channel below 80; JPEG compression moves
        // pure colours, so thresholds are used instead of exact values.
        assertEquals("($x, $y) ${Integer.toHexString(rgb)}", red, (rgb shr 16 and 0xff) > 180 && (rgb and 0xff) < 80)
    }

    @Test
    fun inAppCameraPhotoIsCroppedToTheWindowAndSubmitted() {
        start("v1-capture")
        tap(R.id.button)
        assertEquals("Photograph the front of your ID", shown<TextView>(R.id.instructionLabel).text.toString())
        assertNotNull(shown<ImageView>(R.id.overlay_image).drawable)
        openCamera()
        tap(R.id.captureButton)
        assertEquals(BrataviaResultStatus.SUCCESS, result())
        // The preview (640x480) showed the whole 3:4 photo; its 1.6 window, scaled to 100000 pixels.
        val card = sent("card.jpg")
        // 400 by 250 keeps the 1.6 ratio and makes 400 × 250 = 100000 pixels.
        assertEquals(Pair(400, 250), Pair(card.width, card.height))
        // Points four pixels in from each corner must all be red, which places the crop inside the
        // red band.
        for ((x, y) in listOf(4 to 4, 395 to 4, 4 to 245, 395 to 245)) assertColour(true, card, x, y)
    }

    @Test
    fun scannersRunOnFramesUntilTheirTimeoutShowsTheButtonOrMovesTheFlowOn() {
        start("v1-scan")
        val camera = openCamera()
        // The document scanner takes each frame and hands its buffer back.
        val frame = TestCamera.frame(640, 480)
        camera.invokePreviewCallback(frame)
        idleUntil { camera.addedCallbackBuffers.any { it === frame } }
        tap(R.id.captureButton)
        // No barcode engine runs on a JVM: the barcode scanner's button is hidden until its timeout.
        idleUntil { activity.findViewById<View>(R.id.captureButton).visibility == View.GONE }
        // The barcode capture asks for a smaller preview: the camera is built again for it.
        assertEquals(320 to 240, (activity.supportFragmentManager.fragments.single() as V1CaptureFragment).camera!!.camera!!.previewSize!!.let { it.width to it.height })
        // shown waits until the barcode timeout brings the button back; this tap then moves on to
        // the face capture.
        tap(R.id.captureButton)
        // No face is found: the capture's timeout fetches the next directive.
        assertEquals(BrataviaResultStatus.SUCCESS, result())
        assertEquals(1, server.sessions.single().index)
    }

    @Test
    fun deniedCameraFollowsTheAlternateTargetToTheGallery() {
        start("v1-capture", cameraAllowed = false)
        tap(R.id.button)
        shown<View>(R.id.captureButton)
        // The test waits for the permission request before answering it as denied with request
        // code 2.
        idleUntil { shadowOf(activity).lastRequestedPermission != null }
        activity.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val pick = started()
        // The denied camera leads to a gallery pick instead of the camera screen.
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = File.createTempFile("picked", ".jpg").apply { writeBytes(photo(300, 200) { _, _ -> true }) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(BrataviaResultStatus.SUCCESS, result())
        val card = sent("card.jpg")
        // A gallery photo is sent at its own size without cropping: 300 by 200 has ratio 1.5 yet
        // stays 300 by 200.
        assertEquals(Pair(300, 200), Pair(card.width, card.height))
    }

    @Test
    fun cameraAppPhotoIsTurnedUprightAndCancellingKeepsTheStep() {
        start("v1-pick-file")
        val request = started()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo file is handed to the camera app through a FileProvider under this authority.
        assertEquals("com.evlavio.evlavio.bratavia.fileprovider", output.authority)
        // The camera app writes a landscape photo, red on its left, to be turned a quarter clockwise.
        activity.currentPhotoFile.writeBytes(photo(400, 300) { x, _ -> x < 200 })
        // ORIENTATION_ROTATE_90 tells readers to turn the image a quarter clockwise before showing
        // it.
        ExifInterface(activity.currentPhotoFile).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        // The data Intent is null because the camera app writes to the output file, not into the
        // result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        val next = started()
        val full = sent("full.jpg")
        // Turning a 400 by 300 photo a quarter clockwise gives 300 by 400, and its red left half
        // becomes the top half, so (150, 20) is red and (150, 380) is not.
        assertEquals(Pair(300, 400), Pair(full.width, full.height))
        assertColour(true, full, 150, 20)
        assertColour(false, full, 150, 380)

        // Cancelling the next request shows a toast and keeps the activity open on the same step,
        // with the session index unchanged.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, null)
        assertEquals("That file could not be read", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(1, server.sessions.single().index)
    }

    companion object {
        /** A JPEG photo, red where [red] holds and blue elsewhere. */
        fun photo(w: Int, h: Int, red: (Int, Int) -> Boolean): ByteArray {
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, if (red(x, y)) 0xff0000 else 0x0000ff)
            return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        }
    }
}
