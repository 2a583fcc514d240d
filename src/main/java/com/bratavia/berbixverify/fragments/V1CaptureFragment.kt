/*
 * Runs one camera capture step from a `Capture` passed in the fragment arguments. It sets the
 * camera facing, the instruction text, a themed capture button and a window overlay, and it can
 * start one auto-scanner: document text, PDF417 barcode or face. That scanner asks the child
 * `CameraFragment` for frames. All delayed work runs on one main-thread `Handler`: lock releases,
 * scanner timeouts, repeating hint toasts and scan scheduling. Lifecycle callbacks and
 * `setCapture` clear that handler and re-arm the scanner. They also release both `AtomicLock`s, so
 * a paused or swapped step never leaves a capture or scan blocked.
 */
package com.bratavia.berbixverify.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.Capture
import com.bratavia.berbixverify.datatypes.FaceOverlay
import com.bratavia.berbixverify.datatypes.Icon
import com.bratavia.berbixverify.datatypes.IconOverlay
import com.bratavia.berbixverify.datatypes.ImageOverlay
import com.bratavia.berbixverify.datatypes.OverlayFaceDirection
import com.bratavia.berbixverify.datatypes.OverlayType
import com.bratavia.berbixverify.datatypes.ScanType
import com.bratavia.berbixverify.datatypes.Scanner
import com.bratavia.berbixverify.datatypes.ScannerOverlay
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.datatypes.Window
import com.bratavia.berbixverify.datatypes.WindowStyle
import com.bratavia.berbixverify.managers.BrataviaV1ActionHandler
import com.bratavia.berbixverify.managers.V1Manager
import com.bratavia.berbixverify.util.AtomicLock
import com.bratavia.berbixverify.util.ColorUtil
import com.bratavia.berbixverify.util.IconUtil
import com.bratavia.berbixverify.views.WindowOverlayView
import com.google.android.gms.common.images.Size
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class V1CaptureFragment : BrataviaFragment(), CameraStarter {

    internal val BARCODE_TASK_TIMEOUT = 1000L
    /**
     * Intervals between repeating hint toasts: the short one is used for face and barcode hints,
     * the long one for document hints.
     */
    private val MESSAGE_DELAY_SHORT = 6000L
    private val MESSAGE_DELAY_LONG = 12000L
    /**
     * Set as `what` on the delayed message that releases `lock` after a manual capture.
     */
    internal val LOCK_MESSAGE_INT = 2
    internal val SCANNER_PROCESSING_LOCK_MESSAGE_INT = 3

    /**
     * Assigned from the "capture" argument in `onCreate` and `onAttach`, and replaced by
     * `setCapture`. Reading it before any of these throws.
     */
    internal lateinit var capture: Capture
    /**
     * Assigned only when the host is a `BrataviaActivity` with a non-null `v1Manager`. Otherwise
     * any use throws `UninitializedPropertyAccessException`, including from delayed timeout
     * runnables.
     */
    internal lateinit var v1Manager: BrataviaV1ActionHandler
    private var instructionTextView: TextView? = null
    internal var captureButton: Button? = null
    internal var camera: CameraFragment? = null
    internal var recognizer: TextRecognizer? = null

    internal var barcodeScanner: BarcodeScanner? = null
    internal var faceDetector: FaceDetector? = null
    private var overlayImageView: ImageView? = null
    private var photoAreaImageView: WindowOverlayView? = null
    var iconButtonLoadingProgressBar: ProgressBar? = null
    internal var handler: Handler? = null
    /**
     * Read by the face hint toast and the face fallback timer. Both timeouts set it to
     * `AUTO_CAPTURE_TIMEOUT_FAILURE`, which makes the hint switch to the take-photo message.
     */
    internal var faceStatus = FaceStatus.UNKNOWN
    /**
     * Reset by `setupScanner` and checked by the barcode fallback timer to decide whether to
     * reveal the button and log a failure.
     */
    internal var scannerRanSuccessfully = false

    /**
     * Single worker thread, shut down in `onDestroy`.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * `lock` gates manual captures. `scannerProcessingLock` is released alongside it on every
     * lifecycle transition.
     */
    internal var lock = AtomicLock()
    internal var scannerProcessingLock = AtomicLock()
    internal var sentResolutionEvent = false

    /**
     * Only these scan types may hide the capture button. A DOCUMENT scanner with `hideButton`
     * still leaves the button visible.
     */
    private val autocaptureScanTypes = arrayListOf(ScanType.PDF_417, ScanType.FACE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get arguments
        capture = arguments?.getParcelable<Capture>("capture")!!
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        if (activity is BrataviaActivity && (activity as BrataviaActivity).v1Manager != null) {
            v1Manager = (activity as BrataviaActivity).v1Manager!!
        }
        return inflater.inflate(R.layout.v1_capture_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views and the handler must exist before `setupCapture`, because it writes to all of
        // them. The handler is created only here, so `handler?` calls made earlier do nothing.
        camera = childFragmentManager.findFragmentById(R.id.cameraView) as CameraFragment
        instructionTextView = view.findViewById(R.id.instructionLabel)
        captureButton = view.findViewById(R.id.captureButton)
        iconButtonLoadingProgressBar = view.findViewById(R.id.loading_progress_bar)
        overlayImageView = view.findViewById(R.id.overlay_image)
        photoAreaImageView = view.findViewById(R.id.photo_area)
        handler = Handler(Looper.getMainLooper())
        setupCapture()
    }

    private fun setupCapture() {
        setupCamera(capture)
        instructionTextView?.text = capture.instruction?.text
        captureButton?.text = capture.button?.label
        captureButton?.isAllCaps = false
        iconButtonLoadingProgressBar?.visibility = View.GONE

        // Stays null unless the manager is a `V1Manager`; `ColorUtil` then works from a null
        // theme.
        var theme: V1Theme? = null
        if (v1Manager is V1Manager) {
            val manager = v1Manager as V1Manager
            theme = manager.theme
            manager.primaryFont?.let {
                captureButton?.typeface = it
            }
            manager.titleFont?.let {
                instructionTextView?.typeface = it
            }
            // The button icon and custom fonts are only applied on the `V1Manager` path.
            val icon = IconUtil.createVectorIcon(resources, capture.button?.icon)
            val size = resources.getDimensionPixelSize(R.dimen.button_compound_drawable_icon_size)
            icon?.setBounds(0, 0, size, size)
            captureButton?.setCompoundDrawables(icon, null, null, null)
            captureButton?.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.button_compound_drawable_padding)
        }
        // The text colour is picked to be readable on the primary colour, which also tints the
        // button background.
        val readableColor = ColorUtil.getReadableColor(ColorUtil.getPrimaryColor(theme, resources))
        captureButton?.setTextColor(ColorStateList.valueOf(readableColor))
        // The `!!` throws if the layout has no `captureButton`.
        ViewCompat.setBackgroundTintList(captureButton!!, ColorStateList.valueOf(ColorUtil.getPrimaryColor(theme, resources)))
        // The icon is tinted to the text colour unless it asks to keep its original colour. The
        // null check on `icon` comes first, so the `!!` only runs when an icon exists.
        if (capture.button?.icon != null && !capture.button?.icon?.keepOriginalColor!!) {
            captureButton?.let { TextViewCompat.setCompoundDrawableTintList(it, ColorStateList.valueOf(readableColor)) }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconButtonLoadingProgressBar?.indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        }
        // The button's current size is pinned before its text and icon are cleared, so it keeps
        // its shape while the spinner shows in their place.
        captureButton?.setOnClickListener {
            captureButton?.text = null
            captureButton?.setCompoundDrawables(null, null, null, null)
            captureButton?.layoutParams?.width = captureButton?.width ?: 0
            captureButton?.layoutParams?.height = captureButton?.height ?: 0
            iconButtonLoadingProgressBar?.visibility = View.VISIBLE
            capturePhoto(capture.button?.target)
        }
        setOverlay(capture.window)
    }

    private fun setOverlay(window: Window?) {
        // A missing window gives ratio 0 and rectangle mode.
        val ratio = window?.ratio ?: 0f
        val style: WindowStyle = window?.style ?: WindowStyle.RECTANGLE
        when (style) {
            WindowStyle.RECTANGLE, WindowStyle.UNKNOWN -> photoAreaImageView?.setRectangleMode(ratio)
            WindowStyle.CIRCLE -> photoAreaImageView?.setCircleMode()
        }
        // Every overlay writes to the same `overlayImageView`, so a later IMAGE, ICON or FACE
        // overlay replaces an earlier one. SCANNER overlays draw on the photo area instead.
        for (overlay in window?.overlays ?: listOf()) {
            when (overlay.type) {
                null, OverlayType.UNKNOWN -> continue
                OverlayType.IMAGE -> {
                    if (overlay is ImageOverlay) {
                        // Matched by substring of `source`. A source containing neither string
                        // leaves the image view unchanged.
                        if (overlay.source?.contains("id-document") == true) {
                            // Show ID
                            overlayImageView?.setImageResource(R.drawable.idfrontoverlay)
                        } else if (overlay.source?.contains("passport-mrz-overlay") == true) {
                            // Show Passport
                            overlayImageView?.setImageResource(R.drawable.passportoverlay)
                        }
                    }
                }
                OverlayType.ICON -> {
                    if (overlay is IconOverlay) {
                        val icon = IconUtil.createVectorIcon(resources, overlay.icon)
                        presentIconOverlay(icon)
                    }
                }
                OverlayType.FACE -> {
                    if (overlay is FaceOverlay) {
                        val icon = when (overlay.direction) {
                            OverlayFaceDirection.LEFT -> IconUtil.createVectorIcon(resources, Icon.LOOK_LEFT_SMALL)
                            OverlayFaceDirection.RIGHT -> IconUtil.createVectorIcon(resources, Icon.LOOK_RIGHT_SMALL)
                            else -> IconUtil.createVectorIcon(resources, Icon.LOOK_FORWARD_SMALL)
                        }
                        presentIconOverlay(icon)
                    }
                }
                OverlayType.SCANNER -> {
                    if (overlay is ScannerOverlay) {
                        photoAreaImageView?.drawScanner()
                    }
                }
            }
        }
    }

    /**
     * The overlay view is resized to exactly the icon size at 70% opacity, so the icon is shown at
     * its bounds rather than scaled to the view's layout size.
     */
    private fun presentIconOverlay(icon: VectorDrawableCompat?) {
        val size = resources.getDimensionPixelSize(R.dimen.v1_capture_icon_size)
        icon?.setBounds(0, 0, size, size)

        overlayImageView?.alpha = 0.7f
        val params: ViewGroup.LayoutParams? = overlayImageView?.layoutParams
        params?.width = size
        params?.height = size
        overlayImageView?.minimumWidth = size
        overlayImageView?.minimumHeight = size
        overlayImageView?.scaleType = ImageView.ScaleType.FIT_CENTER
        overlayImageView?.setPadding(0, 0, 0, 0)
        overlayImageView?.setImageDrawable(icon)
    }

    /**
     * Maps the capture's camera direction to the camera fragment's facing. Null, ENVIRONMENT and
     * UNKNOWN all choose BACK, and only USER chooses FRONT.
     */
    private fun setupCamera(capture: Capture?) {
        when (capture?.camera?.direction) {
            null, com.bratavia.berbixverify.datatypes.CameraDirection.ENVIRONMENT, com.bratavia.berbixverify.datatypes.CameraDirection.UNKNOWN ->
                camera?.desiredFacing = CameraDirection.BACK
            com.bratavia.berbixverify.datatypes.CameraDirection.USER ->
                camera?.desiredFacing = CameraDirection.FRONT
        }
        capture?.camera?.videoConfiguration?.let {
            camera?.videoConfiguration = it
        }
    }

    private fun capturePhoto(target: Action?) {
        // A tap while `lock` reports it cannot be taken is ignored. The lock is released by the
        // delayed message after 2000 ms whether or not the photo has finished, so a repeat tap
        // after that starts a second capture.
        if (!lock.lock()) return
        val message = Message.obtain(handler, Runnable {
            lock.unlock()
        })
        message.what = LOCK_MESSAGE_INT
        handler?.sendMessageDelayed(message, 2000)

        // If the fragment has no activity the lock stays held until the delayed message releases
        // it.
        val activity = activity ?: return
        camera?.capturePhoto(true, true, V1CaptureFragmentCapturePhotoClosure(this, activity, target))
    }

    /**
     * Facing and video settings are reapplied after the camera starts.
     */
    override fun startCameraAfterPermissions() {
        camera?.startCameraAfterPermissions()
        setupCamera(capture)
    }

    fun handleCameraPermissionErrorFallback() {
        v1Manager.handleAlternateTarget()
    }

    /**
     * Only the first scanner is used. With no scanners the method returns before changing the
     * button or posting anything.
     */
    private fun setupScanner() {
        scannerRanSuccessfully = false
        val scanner = capture.scanners?.firstOrNull() ?: return

        // For example, a PDF_417 scanner with `hideButton` hides the button, while FACE without
        // `hideButton` shows it.
        captureButton?.visibility = if (scanner.hideButton && autocaptureScanTypes.contains(scanner.type)) View.GONE else View.VISIBLE
        scanner.timeout?.let { timeout ->
            val runnable = Runnable {
                // fire timeout event if it exists, or fallback to enabling manual capture
                val timeoutEvent = capture.timeout
                // Without a timeout action on the capture, the timeout falls back to manual
                // capture by revealing the button.
                if (timeoutEvent != null) {
                    v1Manager.handleCaptureTimeout(capture.timeout)
                } else {
                    captureButton?.visibility = View.VISIBLE
                    faceStatus = FaceStatus.AUTO_CAPTURE_TIMEOUT_FAILURE
                }
            }
            handler?.postDelayed(runnable, timeout)
        }
        when (scanner.type) {
            ScanType.DOCUMENT -> {
                createDocumentMessageHelper(scanner)
                setupDocumentScanner(scanner)
            }
            ScanType.PDF_417 -> setupBarcodeScanner(scanner)
            ScanType.FACE -> setupFaceScanner(scanner)
            else -> {}
        }
    }

    /**
     * Closes any earlier detector before replacing it, so a re-armed scanner does not keep two
     * clients.
     */
    private fun setupFaceScanner(scanner: Scanner) {
        val options = FaceDetectorOptions.Builder()
                .build()
        faceDetector?.close()
        faceDetector = FaceDetection.getClient(options)
        faceStatus = FaceStatus.UNKNOWN
        val runnable = {
            if (faceStatus == FaceStatus.UNKNOWN) {
                faceStatus = FaceStatus.AUTO_CAPTURE_TIMEOUT_FAILURE
                captureButton?.visibility = View.VISIBLE
            }
        }
        // The face fallback fires after at most 5000 ms: timeout 3000 waits 3000, timeout 20000
        // waits 5000, and no timeout gives 0. With 0 the button appears at once unless a face
        // result has changed `faceStatus`.
        handler?.postDelayed(runnable, minOf(5000, scanner.timeout ?: 0))
        // Face, barcode and document scans default to a 100 ms first delay when the scanner gives
        // none.
        handleRunnableTask(scanner, scanner.delay ?: 100, this::scanFaceTask)

        // Give helpful instructions
        createFaceRotationMessageHelper(scanner)
    }

    /**
     * Each run re-posts itself before showing a toast, so hints repeat every `MESSAGE_DELAY_SHORT`
     * until the handler is cleared. UNKNOWN and unmapped states show nothing.
     */
    private fun createFaceRotationMessageHelper(scanner: Scanner) {
        val runnable = Runnable {
            createFaceRotationMessageHelper(scanner)
            val messages = scanner.messages
            val message = when (faceStatus) {
                FaceStatus.NO_FACE -> messages?.noFace
                FaceStatus.TOO_MANY_FACES -> messages?.multipleFaces
                FaceStatus.DIRECT_TURNED -> messages?.dontTurn
                FaceStatus.OUT_OF_CIRCLE -> messages?.outOfCircle
                FaceStatus.SWITCH_DIRECTION -> messages?.switchDirection
                FaceStatus.TURN_LESS -> messages?.turnLess
                FaceStatus.TURN_MORE -> messages?.turnMore
                FaceStatus.TILTED -> messages?.dontTilt
                FaceStatus.AUTO_CAPTURE_TIMEOUT_FAILURE -> messages?.takePhoto
                else -> null
            }
            message?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }
        handler?.postDelayed(runnable, MESSAGE_DELAY_SHORT)
    }

    /**
     * Repeats the `focus` hint every `MESSAGE_DELAY_LONG` in the same self-rescheduling way.
     */
    fun createDocumentMessageHelper(scanner: Scanner) {
        val runnable = Runnable {
            createDocumentMessageHelper(scanner)
            scanner.messages?.focus?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }
        handler?.postDelayed(runnable, MESSAGE_DELAY_LONG)
    }

    /**
     * `count` alternates the hint: 0 shows `focus`, 1 shows `moveCard`, 2 shows `focus` again, and
     * so on.
     */
    fun createBarcodeMessageHelper(scanner: Scanner, count: Int) {
        val runnable = Runnable {
            createBarcodeMessageHelper(scanner, count + 1)
            val message = if (count % 2 == 0) scanner.messages?.focus else scanner.messages?.moveCard
            message?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            }
        }
        handler?.postDelayed(runnable, MESSAGE_DELAY_SHORT)
    }

    private fun setupDocumentScanner(scanner: Scanner) {
        // The old recognizer is closed before a new Latin-text client replaces it.
        recognizer?.close()
        recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        handleRunnableTask(scanner, scanner.delay ?: 100, this::scanDocumentTask)
    }

    override fun onResume() {
        super.onResume()
        // Clearing first drops any timeouts, hints and scan tasks left from before the pause, so
        // `setupScanner` starts one fresh set.
        handler?.removeCallbacksAndMessages(null)
        setupScanner()
        lock.unlock()
        scannerProcessingLock.unlock()
    }

    override fun onPause() {
        super.onPause()
        // Pending work is dropped and not re-armed until `onResume`.
        handler?.removeCallbacksAndMessages(null)
        lock.unlock()
        scannerProcessingLock.unlock()
    }

    /**
     * Repeats `onCreate`'s argument read and `onCreateView`'s manager lookup. On a first attach
     * the handler is still null, so the scanner setup here posts nothing; `onResume` arms it
     * later.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        capture = arguments?.getParcelable<Capture>("capture")!!
        if (activity is BrataviaActivity &&
                (activity as BrataviaActivity).v1Manager != null
        ) {
            v1Manager = (activity as BrataviaActivity).v1Manager!!
        }
        handler?.removeCallbacksAndMessages(null)
        setupScanner()
        lock.unlock()
        scannerProcessingLock.unlock()
    }

    override fun onDetach() {
        super.onDetach()
        handler?.removeCallbacksAndMessages(null)
        lock.unlock()
        scannerProcessingLock.unlock()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the camera is stopped with the view; the ML clients are kept until `onDestroy`.
        camera?.stop()
    }

    override fun onDestroy() {
        // Releases the ML Kit clients and the executor before the fragment is destroyed.
        recognizer?.close()
        barcodeScanner?.close()
        faceDetector?.close()
        executor.shutdown()
        super.onDestroy()
    }

    private fun setupBarcodeScanner(scanner: Scanner) {
        // Restricted to PDF417, so other barcode formats in a frame are not reported.
        val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_PDF417)
                .build()
        // If no scan has succeeded by min(5000, timeout) ms, the button is shown and a system
        // failure is logged. No timeout means this check runs almost immediately.
        val runnable = {
            if (!scannerRanSuccessfully) {
                captureButton?.visibility = View.VISIBLE
                v1Manager.logEvent(BrataviaEventType.BARCODE_SCAN_SYSTEM_FAILURE)
            }
        }
        handler?.postDelayed(runnable, minOf(5000, scanner.timeout ?: 0))
        barcodeScanner?.close()
        barcodeScanner = BarcodeScanning.getClient(options)
        handleRunnableTask(scanner, scanner.delay ?: 100, this::scanBarcodeTask)
        // Give helpful instructions
        createBarcodeMessageHelper(scanner, 0)
    }

    /**
     * Wraps the scan function with this fragment and scanner in a callback object and posts it
     * after `delay` ms on the main handler.
     */
    internal fun handleRunnableTask(scanner: Scanner, delay: Long, function: (scanner: Scanner, onComplete: () -> Unit) -> Unit) {
        val runnable = V1CaptureFragmentHandleRunnableTaskClosure(this, scanner, function)
        handler?.postDelayed(runnable, delay)
    }

    /**
     * Builds a size record. For example, 1920 by 1080 gives width 1920, height 1080 and pixels
     * 2073600.
     */
    internal fun buildResolution(size: Size): JSONObject {
        val resolution = JSONObject()
        resolution.put("pixels", size.width * size.height)
        resolution.put("width", size.width)
        resolution.put("height", size.height)
        return resolution
    }

    /**
     * Each scan task requests a frame from the camera and hands the result to a callback object
     * that holds this fragment and `onComplete`.
     */
    private fun scanBarcodeTask(scanner: Scanner, onComplete: () -> Unit) {
        camera?.capturePhoto(callback = V1CaptureFragmentScanBarcodeTaskClosure(this, scanner, onComplete))
    }

    private fun scanDocumentTask(scanner: Scanner, onComplete: () -> Unit) {
        camera?.capturePhoto(callback = V1CaptureFragmentScanDocumentTaskClosure(this, onComplete))
    }

    private fun scanFaceTask(scanner: Scanner, onComplete: () -> Unit) {
        camera?.capturePhoto(callback = V1CaptureFragmentScanFaceTask(this, onComplete, scanner))
    }

    /**
     * Face-scan states that choose the hint message. UNKNOWN also means no result yet for the face
     * fallback timer.
     */
    enum class FaceStatus {
        UNKNOWN,
        AUTO_CAPTURE_TIMEOUT_FAILURE,
        NO_FACE,
        TOO_MANY_FACES,
        DIRECT_TURNED,
        OUT_OF_CIRCLE,
        SWITCH_DIRECTION,
        TURN_LESS,
        TURN_MORE,
        TILTED,
    }

    /**
     * Swaps in a new step on a live fragment. Both locks are released, then the UI is rebuilt.
     * Pending callbacks are cleared after `setupCapture` and before `setupScanner`, so the
     * previous step's timeouts and hints never fire against the new capture.
     */
    internal fun setCapture(capture: Capture, v1Manager: V1Manager) {
        this.capture = capture
        this.v1Manager = v1Manager
        lock.unlock()
        scannerProcessingLock.unlock()
        setupCapture()
        handler?.removeCallbacksAndMessages(null)
        setupScanner()
    }
}
