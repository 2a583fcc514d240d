/*
 * Runs the v0 photo-ID, details and scan steps through BrataviaActivity, with TestCamera as the
 * camera shadow and the test server answering. Before each test, one back camera is installed and
 * camera permission granted. The helpers wait for views or fragments to show, tap them, and push
 * preview frames through the open camera's preview callback. Barcode reads are handed straight to
 * the fragment's onBarcodeDetected. Once the activity finishes, each test checks the photos,
 * barcode payloads, details and scans recorded in the server's session. The "choice" flow declared
 * here asks the person to pick card or passport and has a barcode timeout of 1.
 */
package com.bratavia.berbixverify.fragments

import android.Manifest
import android.app.Activity
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.bratavia.berbixverify.BrataviaResultStatus
import com.bratavia.berbixverify.BrataviaSDK
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.ServerTestSupport
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.testing.TestCamera
import com.google.android.gms.vision.barcode.Barcode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The v0 step screens as a person uses them, from BrataviaSDK.startFlow against the server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TestCamera::class])
class StepScreensTest : ServerTestSupport(flows(
    "choice" to """{"steps": [{"type": "verification", "payload": {"type": "photoid", "payload":
        {"id_types": "card_or_passport", "barcode_timeout": 1}}},
        {"type": "verification", "payload": {"type": "idscan", "payload": {}}}, {"type": "done"}]}"""
)) {
    /**
     * Set by start; each test calls start before any helper reads it.
     */
    private lateinit var activity: BrataviaActivity

    @Before
    fun setUp() {
        // Resets camera info and the open camera, so nothing from a previous test's camera carries
        // over.
        TestCamera.install()
        // Granting CAMERA up front lets the capture screens open the camera without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun start(clientToken: String) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The client token chooses the flow the server runs: "choice" is declared in this class's
        // constructor.
        BrataviaSDK().startFlow(host, config(clientToken))
        activity = Robolectric.buildActivity(BrataviaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun <T : View> shown(id: Int): T {
        // findViewById is null until the screen exists; comparing with == true treats a missing
        // view as not shown.
        idleUntil { activity.findViewById<View>(id)?.isShown == true }
        return activity.findViewById(id)
    }

    private fun tap(id: Int) = assertTrue(shown<View>(id).performClick())

    private fun text(id: Int) = shown<TextView>(id).text.toString()

    /**
     * Compares against the resolved string resource, so the test follows the resource rather than
     * fixed wording.
     */
    private fun waitForText(id: Int, res: Int) = idleUntil { activity.findViewById<TextView>(id)?.text?.toString() == activity.getString(res) }

    /** The camera shows a preview frame: what a capture takes, or what follows a barcode read. */
    private fun frame() {
        // Calling surfaceCreated on every registered callback stands in for the surface appearing.
        // toList copies the callbacks first, so the loop does not iterate the live collection.
        val holder = shadowOf(shown<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // open!! fails when no camera has set a preview callback yet. The frame is 640×480 of mid
        // grey.
        TestCamera.open!!.invokePreviewCallback(TestCamera.frame(640, 480))
    }

    private fun capture() {
        // A capture is the button tap followed by the next preview frame, which is what the
        // capture takes.
        tap(R.id.photo_id_capture_button)
        frame()
    }

    private inline fun <reified T> screen(): T {
        // Waits until the fragment container holds a T, then returns it cast.
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is T }
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as T
    }

    /**
     * Only rawValue is set, which is what the tests later find in the server's barcode payloads
     * and scans.
     */
    private fun barcode(value: String) = Barcode().apply { rawValue = value }

    private fun finishedWith(status: BrataviaResultStatus) {
        idleUntil { activity.isFinishing }
        assertEquals(status.resultStatus, shadowOf(activity).resultCode)
    }

    @Test
    fun aPersonsTapsCarryTheFlowToSuccessAndTheServerHoldsWhatWasSent() {
        start("flow-v0")
        tap(R.id.photo_id_agree_button)
        waitForText(R.id.photo_id_instruction, R.string.bratavia_capture_front)
        // ● marks the current step and ○ a pending one; after the back is read, finished steps
        // show ✓.
        assertEquals("● ID front   ○ ID back   ○ Selfie", text(R.id.photo_id_steps))
        capture()
        waitForText(R.id.photo_id_instruction, R.string.bratavia_scan_back)
        // The barcode is delivered directly, and a frame follows so the back photo is taken.
        screen<PhotoIDFragment>().onBarcodeDetected(barcode("ANSI 636014DL"))
        frame()
        waitForText(R.id.photo_id_instruction, R.string.bratavia_capture_selfie)
        assertEquals("✓ ID front   ✓ ID back   ● Selfie", text(R.id.photo_id_steps))
        capture()
        // The details arrive before the form exists and fill it once it does.
        assertEquals("Lovelace", text(R.id.details_family_name))
        tap(R.id.details_submit)
        // The final scan step finishes on a direct barcode read.
        screen<PhotoIDBarcodeScanFragment>().onBarcodeDetected(barcode("SCANNED"))
        finishedWith(BrataviaResultStatus.SUCCESS)

        val session = server.sessions.single()
        // Each capture uploads an image and a scaled copy. The back adds its barcode, and the
        // selfie only an image.
        assertEquals(listOf("front.image", "front.scaled", "back.image", "back.scaled", "back.barcode", "selfie.image"),
            session.photos.keys.toList())
        assertEquals(listOf("ANSI 636014DL"), session.barcodePayloads)
        // The empty middle name is sent as "", and both dates as ISO text at midnight UTC.
        assertEquals(listOf("Ada", "", "Lovelace", "1990-03-05T00:00:00Z", "2031-12-10T00:00:00Z"),
            listOf("given_name", "middle_name", "family_name", "date_of_birth", "expiry_date").map { session.details.single()[it] })
        assertEquals("SCANNED", session.scans.single()["payload"])
    }

    @Test
    fun theTypeIsChosenAMissingBarcodeTimesOutToACaptureAndTheScanFallsBack() {
        start("choice")
        tap(R.id.photo_id_card_button)
        capture()
        // With barcode_timeout 1 and no barcode read, the instruction moves from scanning the back
        // to capturing it.
        waitForText(R.id.photo_id_instruction, R.string.bratavia_scan_back)
        waitForText(R.id.photo_id_instruction, R.string.bratavia_capture_back)
        capture()
        tap(R.id.scan_fallback_button)
        finishedWith(BrataviaResultStatus.SUCCESS)

        val session = server.sessions.single()
        // No back.barcode entry, since no barcode was read, and no selfie photo.
        assertEquals(listOf("front.image", "front.scaled", "back.image", "back.scaled"), session.photos.keys.toList())
        // The scan step ended through the fallback button, which the server records as fallback =
        // true.
        assertEquals(true, session.scans.single()["fallback"])
    }

    @Test
    fun aServerErrorIsShownAndTheRetryGoesThrough() {
        start("flow-v0")
        tap(R.id.photo_id_decline_button)
        // Declining consent gets an error answer whose message is shown in R.id.photo_id_error.
        assertEquals("Biometric consent is needed to go on.", text(R.id.photo_id_error))
        tap(R.id.photo_id_retry_button)
        tap(R.id.photo_id_agree_button)
        waitForText(R.id.photo_id_instruction, R.string.bratavia_capture_front)
        // The error view is GONE again once the retried consent is accepted.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.photo_id_error).visibility)
        assertEquals(true, server.sessions.single().consent)
    }
}
