/*
 * Puts the photo ID manager's requests on screen and turns user actions into handler calls. Each
 * delegate callback goes through show, which records a retry closure, resets the capture state,
 * sets the instruction and buttons, and for a capture brings up the reused child camera. The
 * progress line is redrawn from steps, current and finished. A tap on a type or consent button
 * switches to the sending screen before the handler is called. A photo, from the capture button or
 * from an automatic PDF417 read, goes through submit, which writes JPEG files on one background
 * thread and hands them to the handler.
 */
package com.bratavia.berbixverify.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.bitmap.BrataviaBitmapUtil
import com.bratavia.berbixverify.datatypes.responses.BrataviaResolutions
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.CameraStartError
import com.bratavia.berbixverify.exceptions.CameraStateError
import com.bratavia.berbixverify.exceptions.UnexpectedStateError
import com.bratavia.berbixverify.managers.BrataviaPhotoIDDelegate
import com.bratavia.berbixverify.managers.PhotoIDStep
import com.bratavia.berbixverify.types.BrataviaIDType
import com.google.android.gms.vision.barcode.Barcode
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * The photo ID step. Shows what the manager asks for, one screen at a time: the ID type choice,
 * the biometric consent, or a capture in the child camera. A capture is written to files (the
 * photo and its copies scaled to the asked resolutions, in pixels) and submitted off the main
 * thread. An error is shown with a retry button that shows the last screen asked for again.
 */
class PhotoIDFragment : BrataviaFragment(), BrataviaPhotoIDDelegate, CameraStarter,
    CameraFragmentListener {
    /**
     * Each capture maps to the progress step it marks, its instruction text and the camera to use:
     * FRONT and PASSPORT both mark the front step, and LIVENESS shares the selfie text unless a
     * prompt replaces it.
     */
    private enum class Shot(val step: PhotoIDStep, val text: Int, val facing: CameraDirection) {
        FRONT(PhotoIDStep.FRONT, R.string.bratavia_capture_front, CameraDirection.BACK),
        PASSPORT(PhotoIDStep.FRONT, R.string.bratavia_capture_passport, CameraDirection.BACK),
        BACK(PhotoIDStep.BACK, R.string.bratavia_capture_back, CameraDirection.BACK),
        SELFIE(PhotoIDStep.SELFIE, R.string.bratavia_capture_selfie, CameraDirection.FRONT),
        LIVENESS(PhotoIDStep.LIVENESS, R.string.bratavia_capture_selfie, CameraDirection.FRONT)
    }

    /**
     * Every button that showButtons toggles; a button not listed here keeps whatever visibility
     * the layout gives it.
     */
    private val buttons = intArrayOf(R.id.photo_id_card_button, R.id.photo_id_passport_button,
        R.id.photo_id_agree_button, R.id.photo_id_decline_button, R.id.photo_id_capture_button,
        R.id.photo_id_retry_button)

    // Main thread only.
    private var steps = listOf<PhotoIDStep>()
    /**
     * Only capture screens change this, so the progress mark stays on the last capture while the
     * sending or consent screen is up.
     */
    private var current: PhotoIDStep? = null
    /**
     * Once set, renderSteps marks every step done.
     */
    private var finished = false
    /**
     * The last non-null retry given to show. The sending and finished screens pass null, so after
     * a failed upload the retry button shows the capture screen again.
     */
    private var again: (() -> Unit)? = null
    /** The capture asked for; null once its photo is taken or on another screen. */
    private var shot: Shot? = null
    /**
     * Resolutions of the capture asked for, read by submit to size the files.
     */
    private var resolutions: BrataviaResolutions? = null
    /** True while a PDF417 read should take the back's photo by itself. */
    private var scanning = false
    /**
     * The last PDF417 read during the back capture; show clears it, so a read from an earlier
     * screen is never sent.
     */
    private var barcode: Barcode? = null
    /**
     * Kept across captures and found again by tag after the view is recreated, so one camera
     * serves every shot.
     */
    private var camera: CameraFragment? = null
    /**
     * Only the barcode timeout is posted here; show, renderError and onDestroy remove it.
     */
    private val timer = Handler(Looper.getMainLooper())
    /**
     * A single thread saves and submits one photo at a time, in the order the photos were taken.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Null when the activity is not a BrataviaActivity or the fragment is detached; calls through
     * it then do nothing.
     */
    private val handler get() = (activity as? BrataviaActivity)?.brataviaPhotoIDHandler

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bratavia_photo_id_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A camera fragment already present under CAMERA_TAG is reused and gets this fragment as
        // its listener again.
        camera = childFragmentManager.findFragmentByTag(CAMERA_TAG) as? CameraFragment
        camera?.listener = this
        view.click(R.id.photo_id_card_button) { chooseType(BrataviaIDType.CARD) }
        view.click(R.id.photo_id_passport_button) { chooseType(BrataviaIDType.PASSPORT) }
        view.click(R.id.photo_id_agree_button) { consent(true) }
        view.click(R.id.photo_id_decline_button) { consent(false) }
        view.click(R.id.photo_id_capture_button) { capture() }
        // Does nothing until some screen has passed a retry.
        view.click(R.id.photo_id_retry_button) { again?.invoke() }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        // Drops a pending barcode timeout so it cannot reach the handler after the fragment is
        // gone; shutdown lets a queued save finish but accepts no new ones.
        timer.removeCallbacksAndMessages(null)
        executor.shutdown()
        super.onDestroy()
    }

    override fun setPhotoIDSteps(steps: List<PhotoIDStep>) = onView {
        this.steps = steps
        renderSteps(it)
    }

    /**
     * Passes itself as the retry, so the retry button asks for the type again.
     */
    override fun choosePhotoIDType(): Unit = show({ choosePhotoIDType() }, R.string.bratavia_choose_id_type,
        R.id.photo_id_card_button, R.id.photo_id_passport_button)

    override fun collectBiometricConsent(): Unit = show({ collectBiometricConsent() }, R.string.bratavia_consent_text,
        R.id.photo_id_agree_button, R.id.photo_id_decline_button)

    override fun collectIDCardFront(resolutions: BrataviaResolutions) = collect(Shot.FRONT, resolutions)

    override fun collectIDCardBack(resolutions: BrataviaResolutions) = collect(Shot.BACK, resolutions)

    override fun collectPassport(resolutions: BrataviaResolutions) = collect(Shot.PASSPORT, resolutions)

    override fun collectSelfie(resolutions: BrataviaResolutions) = collect(Shot.SELFIE, resolutions)

    override fun collectLiveness(resolutions: BrataviaResolutions, prompt: String?) =
        collect(Shot.LIVENESS, resolutions, prompt)

    /**
     * The back with its barcode: the first PDF417 the camera reads takes the photo by itself.
     * With none read within timeout seconds, the manager is told and the flow goes on.
     */
    override fun collectPDF417(resolutions: BrataviaResolutions, timeout: Int?) {
        // show runs first because it clears scanning and the timer; the block below then turns
        // scanning on for this screen.
        show({ collectPDF417(resolutions, timeout) }, R.string.bratavia_scan_back,
            shot = Shot.BACK, res = resolutions)
        onView {
            scanning = true
            handler?.logEvent(BrataviaEventType.BARCODE_SCAN_STARTED)
            // timeout is in seconds, so 15 gives 15000 ms; with null the scan waits until a read
            // or another screen.
            if (timeout != null) timer.postDelayed({
                // Acts only while the back is still asked for; the manager then asks for a plain
                // back capture.
                if (shot == Shot.BACK) {
                    shot = null
                    scanning = false
                    handler?.barcodeTimeout()
                }
            }, timeout * 1000L)
        }
    }

    override fun renderError(error: BrataviaError) = onView { v ->
        timer.removeCallbacksAndMessages(null)
        // Clearing shot makes submit drop any photo still on its way. The instruction stays, the
        // error text appears and only the retry button is shown.
        shot = null
        scanning = false
        showButtons(v, R.id.photo_id_retry_button)
        v.findViewById<TextView>(R.id.photo_id_error).apply {
            text = errorText(error)
            visibility = View.VISIBLE
        }
    }

    override fun uploadFinished() = onView { v ->
        finished = true
        // finished is set first so the renderSteps inside show marks every step done.
        show(null, R.string.bratavia_upload_finished)
        // The camera is removed and its container hidden only here; other screens leave it
        // showing.
        camera?.let { childFragmentManager.beginTransaction().remove(it).commit() }
        camera = null
        v.findViewById<View>(R.id.photo_id_camera).visibility = View.GONE
    }

    /**
     * Passes itself with the same arguments as the retry, so retry asks for the same shot at the
     * same resolutions.
     */
    private fun collect(shot: Shot, resolutions: BrataviaResolutions, prompt: String? = null): Unit =
        show({ collect(shot, resolutions, prompt) }, shot.text, R.id.photo_id_capture_button,
            shot = shot, res = resolutions, prompt = prompt)

    /**
     * Shows one screen: its text and buttons, and for a capture the camera (which then stays
     * until the step ends). retry, when given, is what the retry button asks again after an error.
     */
    private fun show(retry: (() -> Unit)?, text: Int, vararg shown: Int, shot: Shot? = null,
                     res: BrataviaResolutions? = null, prompt: String? = null): Unit = onView { v ->
        if (retry != null) again = retry
        // A timeout left over from a barcode screen must not fire over this one.
        timer.removeCallbacksAndMessages(null)
        // Null on screens without a capture, which makes capture and submit ignore photos.
        this.shot = shot
        resolutions = res
        scanning = false
        barcode = null
        // A prompt, such as the liveness challenge, replaces the string resource.
        v.findViewById<TextView>(R.id.photo_id_instruction).text = prompt ?: getString(text)
        v.findViewById<View>(R.id.photo_id_error).visibility = View.GONE
        showButtons(v, *shown)
        // current and the camera change only for captures; other screens keep the camera as it
        // was.
        if (shot != null) {
            current = shot.step
            showCamera(v, shot.facing)
        }
        renderSteps(v)
    }

    /**
     * For example, showButtons(v, R.id.photo_id_retry_button) shows the retry button and hides the
     * other five.
     */
    private fun showButtons(v: View, vararg shown: Int) = buttons.forEach {
        v.findViewById<View>(it).visibility = if (it in shown) View.VISIBLE else View.GONE
    }

    private fun showCamera(v: View, facing: CameraDirection) {
        v.findViewById<View>(R.id.photo_id_camera).visibility = View.VISIBLE
        // A camera fragment is added only the first time; later shots change the facing of the
        // same fragment.
        val cam = camera ?: CameraFragment().also {
            childFragmentManager.beginTransaction().replace(R.id.photo_id_camera, it, CAMERA_TAG).commit()
            camera = it
        }
        cam.listener = this
        cam.desiredFacing = facing
    }

    /** Each step with a mark: done, being done, or to come. */
    private fun renderSteps(v: View) {
        // indexOf gives -1 when current is null or not in steps, so nothing is checked or marked
        // current until finished. With steps FRONT, BACK, SELFIE and current BACK, at is 1: front
        // gets ✓, back gets ● and selfie gets ○.
        val at = steps.indexOf(current)
        v.findViewById<TextView>(R.id.photo_id_steps).text = steps.mapIndexed { i, step ->
            val mark = if (finished || i < at) "✓" else if (i == at) "●" else "○"
            "$mark ${getString(stepName(step))}"
        }.joinToString("   ")
    }

    /**
     * The when has no else branch, so a new PhotoIDStep value needs a branch here.
     */
    private fun stepName(step: PhotoIDStep) = when (step) {
        PhotoIDStep.FRONT -> R.string.bratavia_step_front
        PhotoIDStep.BACK -> R.string.bratavia_step_back
        PhotoIDStep.SELFIE -> R.string.bratavia_step_selfie
        PhotoIDStep.LIVENESS -> R.string.bratavia_step_liveness
    }

    /**
     * Hides every button and clears shot, and keeps the earlier retry because it passes null.
     */
    private fun sending() = show(null, R.string.bratavia_sending)

    private fun chooseType(type: BrataviaIDType) {
        // The sending screen comes first, so its hidden buttons cannot be tapped again while the
        // request runs.
        sending()
        handler?.selectIDType(type)
    }

    private fun consent(consent: Boolean) {
        sending()
        handler?.submitBiometricConsent(consent)
    }

    private fun capture() {
        // Reads shot and barcode at tap time; submit drops the photo if the screen has changed by
        // the time it arrives.
        val asked = shot ?: return
        val code = barcode
        camera?.capturePhoto { submit(asked, it, code) }
    }

    /** Called on the detector's thread for each frame with a barcode. */
    override fun onBarcodeDetected(barcode: Barcode) = onView {
        // Reads on other screens are ignored. Every read updates barcode for a manual capture, but
        // only the first read while scanning takes the photo, since scanning is turned off before
        // the capture.
        if (shot != Shot.BACK) return@onView
        this.barcode = barcode
        if (scanning) {
            scanning = false
            camera?.capturePhoto(forceCapture = true) { submit(Shot.BACK, it, barcode) }
        }
    }

    /** Writes the photo and its scaled copies to files, then submits them, off the main thread. */
    private fun submit(asked: Shot, photo: Bitmap, code: Barcode?) {
        // A photo for a shot no longer asked for, after an error, a timeout or an earlier submit,
        // is dropped. sending below clears shot, so a second photo for the same request is dropped
        // too.
        if (shot != asked) return
        val res = resolutions
        // The application context is taken here, on the calling thread, for use on the executor.
        val context = requireContext().applicationContext
        // With no handler, the photo is dropped and the capture screen stays.
        val h = handler ?: return
        sending()
        executor.execute {
            try {
                // Each call makes a new temp file in the cache. A null size writes the unscaled
                // photo, and write = false leaves the file empty.
                fun save(pixels: Int?, write: Boolean = true) = File.createTempFile("bratavia", ".jpg", context.cacheDir).apply {
                    if (write) writeBytes(BrataviaBitmapUtil.saveToJpgBytes(context,
                        pixels?.let { BrataviaBitmapUtil.scaleImage(photo, it.toLong()) } ?: photo))
                }
                // The full file is sized by res.file, so with no resolutions every file holds the
                // unscaled photo.
                val full = save(res?.file)
                when (asked) {
                    Shot.FRONT, Shot.PASSPORT -> h.submitFront(full, save(res?.scaled))
                    // Without a barcode read, its file stays empty and the payload blank.
                    Shot.BACK -> h.submitBack(full, save(res?.scaled), save(res?.barcode, code != null),
                        code?.rawValue ?: "")
                    // Selfie and liveness send only the one full file.
                    Shot.SELFIE -> h.submitSelfie(full)
                    Shot.LIVENESS -> h.submitLiveness(full)
                }
            } catch (e: IOException) {
                renderError(UnexpectedStateError(e.message ?: "unable to save the photo"))
            }
        }
    }

    /**
     * Camera failures are passed to the handler as errors instead of being shown here.
     */
    override fun onCameraStateError() {
        handler?.handleError(CameraStateError)
    }

    override fun onCameraStartError() {
        handler?.handleError(CameraStartError)
    }

    /**
     * Forwarded to the camera; does nothing before a capture screen has created one.
     */
    override fun startCameraAfterPermissions() {
        camera?.startCameraAfterPermissions()
    }

    private fun View.click(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    private companion object {
        /**
         * The tag under which the camera child is added and later found again.
         */
        const val CAMERA_TAG = "camera"
    }
}
