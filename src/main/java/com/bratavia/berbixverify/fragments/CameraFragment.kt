/*
 * Hosts a camera preview on a SurfaceView and builds a CameraSource for either of two setups,
 * chosen by whether the parent fragment is a V1CaptureFragment. In that case the preview size and
 * frame rate come from videoConfiguration and no detector is attached; otherwise a PDF417 barcode
 * detector is wired in and reports hits to the listener. onResume builds or restarts the camera
 * through initCameraInstance, which checks the permission, then starts preview on surface
 * creation, and onPause releases it. capturePhoto decodes either a full picture or one preview
 * frame on a single worker thread and returns the Bitmap on the main thread. A self-rescheduling
 * main-thread runnable repeats autofocus every two seconds until onPause clears the handler.
 */
package com.bratavia.berbixverify.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment

import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.bitmap.BrataviaBitmapUtil
import com.bratavia.berbixverify.datatypes.VideoConfiguration
import com.bratavia.berbixverify.util.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class CameraFragment : Fragment(), CameraStarter {

    var desiredFacing: CameraDirection = CameraDirection.BACK
        set(value) {
            // A rebuild only happens when the facing actually changes and a camera already exists;
            // initCameraInstance then sees currentFacing differ from the new value and builds a
            // fresh source.
            val requiresReInit = field != value && camera != null
            field = value
            if (requiresReInit) {
                initCameraInstance()
            }
        }

    var videoConfiguration: VideoConfiguration = VideoConfiguration()
        set(value) {
            // Same guard as desiredFacing: a new configuration with no live camera is only stored
            // and is used at the next build.
            val requiresReInit = field != value && camera != null
            field = value
            if (requiresReInit) {
                // The preview size and frame rate are fixed when the camera source is built.
                currentFacing = null
                initCameraInstance()
            }
        }

    private val rcHandleCameraPerm = 2
    var scannerRanSuccessfully = false
    var listener: CameraFragmentListener? = null
    private var surfaceView: SurfaceView? = null
    private var currentFacing: CameraDirection? = null
    private var surfaceCallback: SurfaceHolder.Callback? = null
    var camera: CameraSource? = null
    /**
     * Main-thread handler shared by the capture reset timers, result delivery and the autofocus
     * loop, so onPause can cancel all of them with one call.
     */
    internal val runnableHandler = Handler(Looper.getMainLooper())
    /**
     * Serializes the capture requests and ensure that this does not block the UI thread.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val captureCount = AtomicInteger()
    /**
     * Used to ensure we don't capture two images from a video stream at the same time.
     */
    private val capturing = AtomicBoolean()

    /**
     * Reports 0 until onViewCreated has found the surface view.
     */
    val cameraWidth: Int
        get() = surfaceView?.width ?: 0

    val cameraHeight: Int
        get() = surfaceView?.height ?: 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bratavia_camera_fragment, container, false)
    }

    /**
     * Tapping the preview asks the current camera, if any, to autofocus.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        surfaceView = view.findViewById(R.id.surfaceView)
        surfaceView?.setOnClickListener {
            camera?.autoFocus(CameraFragmentAutoFocusClosure)
        }
    }

    override fun onResume() {
        super.onResume()
        // Autofocus is started after the camera so the first tick, two seconds later, has a camera
        // to act on.
        initCameraInstance()
        focusCamera()
    }

    override fun onPause() {
        // The camera is dropped here while currentFacing stays set, so the next initCameraInstance
        // builds a new source because camera is null.
        camera?.release()
        camera = null
        capturing.set(false)
        // Removes pending capture resets, queued result posts and the autofocus loop, so none of
        // them run against a released camera.
        runnableHandler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onDestroy() {
        // Stops new decode tasks from being accepted; tasks already queued are still allowed to
        // finish.
        executor.shutdown()
        super.onDestroy()
    }

    private fun initCameraInstance() {
        val activity = activity ?: return
        // Reuse path: an existing camera with the wanted facing is just restarted rather than
        // rebuilt.
        if (currentFacing == desiredFacing && camera != null) {
            startCamera()
            return
        }
        camera?.stop()
        camera?.release()

        // Without the permission nothing is built; once it is granted, startCameraAfterPermissions
        // re-enters here.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
            return
        }

        val cameraCount = Camera.getNumberOfCameras()
        // Picks between the two builder setups below.
        val useV1ScannerConfig = parentFragment != null
                && parentFragment is V1CaptureFragment

        if (useV1ScannerConfig) {
            camera = CameraSource.Builder(activity, null)
                    .setRequestedPreviewSize(videoConfiguration.width, videoConfiguration.height)
                    .setRequestedFps(videoConfiguration.frameRate)
                    .setFacing(
                            if (cameraCount < 2 || desiredFacing == CameraDirection.BACK)
                                CameraSource.CAMERA_FACING_BACK
                            else
                                CameraSource.CAMERA_FACING_FRONT)
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
                    .isV1Mode(useV1ScannerConfig)
                    .build()
        } else {
            val barcodeDetector = BarcodeDetector.Builder(activity)
                    .setBarcodeFormats(Barcode.PDF417)
                    .build()

            // Only the first detected barcode of each detection batch is forwarded to the
            // listener.
            barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
                override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                    val detectedItems = detections.detectedItems
                    if (detectedItems.size() > 0) {
                        val barcode = detectedItems.valueAt(0)
                        if (barcode != null) {
                            listener?.onBarcodeDetected(barcode)
                        }
                    }
                }

                override fun release() {}
            })

            // This setup always requests a 3200x2048 preview at 30 fps; videoConfiguration is not
            // consulted here.
            camera = CameraSource.Builder(activity, barcodeDetector)
                    .setRequestedPreviewSize(3200, 2048)
                    .setRequestedFps(30f)
                    .setFacing(
                            if (cameraCount < 2 || desiredFacing === CameraDirection.BACK)
                                CameraSource.CAMERA_FACING_BACK
                            else
                                CameraSource.CAMERA_FACING_FRONT)
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO)
                    .isV1Mode(useV1ScannerConfig)
                    .build()
        }
        camera?.autoFocus { }

        // Recorded so that a later call with the same facing takes the reuse path.
        currentFacing = desiredFacing

        // The surface callback is registered once and starts the camera when the surface exists;
        // while it stays registered, later builds start the camera directly instead.
        if (surfaceCallback == null) {
            surfaceCallback = object : SurfaceHolder.Callback {
                // Makes surfaceChanged resize the view once per surface; surfaceCreated clears it
                // for each new surface.
                var initialized = false

                override fun surfaceCreated(holder: SurfaceHolder) {
                    startCamera()
                    initialized = false
                }

                override fun surfaceChanged(
                        holder: SurfaceHolder,
                        format: Int,
                        width: Int,
                        height: Int) {
                    if (initialized) {
                        return
                    }
                    initialized = true

                    val safeSurfaceView = surfaceView ?: return
                    val safeCamera = camera ?: return
                    val size = safeCamera.previewSize ?: return

                    val layoutParams = safeSurfaceView.layoutParams as FrameLayout.LayoutParams
                    // Preview width divided by height is compared against the surface's height
                    // divided by width, so the preview's long side maps to the view's height.
                    // Example: a 1920x1080 preview has ratio 1.778; a 1080x2000 surface gives
                    // 1.852, which is larger, so width becomes 2000/1.778+0.5, truncated to 1125,
                    // and height stays 2000.
                    val ratio = size.width.toDouble() / size.height.toDouble()
                    if (height.toDouble() / width.toDouble() > ratio) {
                        layoutParams.width = (height.toDouble() / ratio + 0.5).toInt()
                        layoutParams.height = height
                    } else {
                        // Example: a 1080x1800 surface gives 1.667, below 1.778, so height becomes
                        // 1080*1.778+0.5, truncated to 1920, width stays 1080, and topMargin is
                        // (1800-1920)/2 = -60, centring the overflow vertically.
                        layoutParams.height = (width.toDouble() * ratio + 0.5).toInt()
                        layoutParams.width = width
                        layoutParams.topMargin = ((height - layoutParams.height) / 2)
                    }
                    layoutParams.gravity = android.view.Gravity.TOP or android.view.Gravity.CENTER_HORIZONTAL
                    safeSurfaceView.layoutParams = layoutParams
                    safeSurfaceView.requestLayout()
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // Release resources when the surface is about to be destroyed.
                    camera?.release()
                    // Clearing the callback field makes the next initCameraInstance register a
                    // fresh callback on the new surface.
                    camera = null
                    holder.removeCallback(this)
                    surfaceCallback = null
                }
            }
            surfaceView?.holder?.addCallback(surfaceCallback)
        } else {
            startCamera()
        }
    }

    private fun startCamera() {
        val activity = activity ?: return
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission()
            return
        }
        // Each missing piece is reported to the listener separately; the start below is still
        // attempted through safe calls.
        val safeCamera = camera
        if (safeCamera == null) {
            listener?.onCameraStateError()
        }
        val safeSurfaceView = surfaceView
        if (safeSurfaceView == null) {
            listener?.onCameraStateError()
        }

        try {
            safeCamera?.start(safeSurfaceView?.holder)
        } catch (e: IOException) {
            listener?.onCameraStartError()
        }
    }

    /**
     * Called once the camera permission has been granted.
     */
    override fun startCameraAfterPermissions() {
        initCameraInstance()
    }

    /**
     * Request code 2 is what the permission request carries back to the activity.
     */
    private fun requestCameraPermission() {
        val activity = activity ?: return
        val permissions = arrayOf(Manifest.permission.CAMERA)

        // When no rationale is expected the system dialog is shown; otherwise only a
        // V1CaptureFragment parent gets a fallback, and any other parent gets no response.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, permissions, rcHandleCameraPerm)
        } else {
            if (parentFragment != null && parentFragment is V1CaptureFragment) {
                (parentFragment as V1CaptureFragment).handleCameraPermissionErrorFallback()
            }
        }
    }

    /**
     * Capture a full image from the preview stream.
     */
    fun capturePhoto(
            forceCapture: Boolean = false,
            captureFullPhoto: Boolean = false,
            callback: (Bitmap) -> Unit) {


        // Check if the previous capture is still in progress
        if (!capturing.compareAndSet(false, true) && !forceCapture) {
            return
        }

        val resetCaptureProgress: () -> Unit = {
            capturing.set(false)
        }
        val resetCaptureRunnable = CameraFragmentRunnableClosure(resetCaptureProgress)

        // Safety net: if no result arrives within 2000 ms, the flag is cleared so capture can be
        // retried; a delivered result cancels this timer.
        runnableHandler.postDelayed(resetCaptureRunnable, 2000)

        // The full-resolution still path is taken only under a V1CaptureFragment parent with
        // captureFullPhoto; every other case grabs a preview frame.
        if (parentFragment is V1CaptureFragment && captureFullPhoto) {
            camera?.takePicture(CameraSource.ShutterCallback {}, CameraSource.PictureCallback { data ->
                executor.execute {
                    val exif = ExifInterface(ByteArrayInputStream(data))
                    // Only the three pure rotation tags map to degrees; any other value, including
                    // the default 0 when the tag is absent, leaves the image unrotated.
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                    val rotation =
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                180
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                90
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                270
                            } else {
                                0
                            }

                    val options = BitmapFactory.Options()
                    val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                    val rotatedBitmap = BrataviaBitmapUtil.rotateImage(bitmap, rotation)

                    // Delivery, flag reset and timer cancellation all run on the main thread, in
                    // the same order as the frame path.
                    runnableHandler.post {
                        callback(rotatedBitmap)
                        capturing.set(false)
                        captureCount.decrementAndGet()
                        runnableHandler.removeCallbacks(resetCaptureRunnable)
                    }
                }
            })
        } else {
            camera?.captureFrame(CameraSource.PictureCallback { data ->
                // Process the frame on a different thread so that we don't block the UI
                // and vision threads.
                executor.execute {
                    // If the camera was released before this task ran, nothing is posted and the
                    // flag is left for the reset timer or onPause to clear.
                    val safeCamera = camera
                    if (safeCamera != null) {
                        val cameraSize = safeCamera.previewSize
                        val bitmapWithCorrectOrientation = BrataviaBitmapUtil.fixOrientation(
                                data, cameraSize, safeCamera.rotation)
                        // The frame buffer is handed back to the camera only after the bitmap has
                        // been built from it.
                        safeCamera.returnByteBuffer(data)

                        // Post the result back to the main thread.
                        runnableHandler.post {
                            callback(bitmapWithCorrectOrientation)
                            capturing.set(false)
                            captureCount.decrementAndGet()
                            runnableHandler.removeCallbacks(resetCaptureRunnable)
                        }
                    }
                }
            })
        }
    }

    /**
     * Returns true only when the torch has just been turned on; it returns false with no camera,
     * with a camera not facing back, when no flash mode is reported, or when the torch was just
     * switched off.
     */
    fun toggleFlashlight(): Boolean {
        if (camera == null) {
            return false
        }
        if (currentFacing != CameraDirection.BACK) {
            return false
        }
        val flashMode = camera?.flashMode ?: return false

        if (Camera.Parameters.FLASH_MODE_TORCH == flashMode) {
            camera?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            return false
        } else {
            camera?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            return true
        }
    }

    fun stop() {
        camera?.stop()
    }

    fun start() {
        initCameraInstance()
    }

    /**
     * Each call posts one runnable two seconds ahead; the runnable calls focusCamera again before
     * anything else, so the loop keeps going even while camera is null, until onPause clears the
     * handler.
     */
    private fun focusCamera() {
        val runnable = object : Runnable {
            override fun run() {
                focusCamera()
                val safeCamera = camera ?: return

                // Autofocus is retriggered only when the camera's focus mode is auto.
                if (Camera.Parameters.FOCUS_MODE_AUTO == safeCamera.focusMode) {
                    camera?.autoFocus { }
                }
            }
        }
        runnableHandler.postDelayed(runnable, 2000)
    }

}
