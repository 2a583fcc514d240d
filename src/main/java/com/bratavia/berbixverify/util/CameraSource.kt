@file:Suppress("DEPRECATION")

package com.bratavia.berbixverify.util

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import com.google.android.gms.common.images.Size
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * The camera the capture fragments drive, on android.hardware.Camera. It opens the camera facing
 * the requested way with the supported preview size, frame rate and focus mode nearest the
 * request, and takes pictures. With a detector, each preview frame is handed to it on a
 * background thread (frames arriving while it is busy are skipped); without one the latest frame
 * is kept for captureFrame. Frame and picture callbacks run on the thread that started the camera.
 */
class CameraSource private constructor(private val context: Context, private val detector: Detector<*>?) {

    fun interface ShutterCallback { fun onShutter() }
    fun interface PictureCallback { fun onPictureTaken(data: ByteArray) }
    fun interface AutoFocusCallback { fun onAutoFocus(success: Boolean) }

    class Builder(context: Context, detector: Detector<*>?) {
        private val source = CameraSource(context, detector)

        fun setRequestedPreviewSize(width: Int, height: Int) = apply {
            source.requestedWidth = width
            source.requestedHeight = height
        }

        fun setRequestedFps(fps: Int) = setRequestedFps(fps.toFloat())

        fun setRequestedFps(fps: Float) = apply {
            source.requestedFps = fps
        }

        fun setFacing(facing: Int) = apply {
            source.facing = facing
        }

        fun setFocusMode(mode: String?) = apply { source.requestedFocusMode = mode }

        /** V1 captures take full photos: the largest picture size of the preview's shape is used. */
        fun isV1Mode(v1Mode: Boolean) = apply { source.v1Mode = v1Mode }

        fun build() = source
    }

    private val lock = Any()
    private var camera: Camera? = null
    private var texture: SurfaceTexture? = null
    private var requestedWidth = 1024
    private var requestedHeight = 768
    private var requestedFps = 30f
    private var requestedFocusMode: String? = null
    private var v1Mode = false
    private var released = false
    /** The newest frame not yet handed out (no detector), and the captureFrame call waiting for one. */
    private var latestFrame: ByteArray? = null
    private var frameCallback: PictureCallback? = null
    private var frameId = 0
    private val detecting = AtomicBoolean()
    private var processor: ExecutorService? = null

    var facing = CAMERA_FACING_BACK
        private set
    var previewSize: Size? = null
        private set
    var pictureSize: Size? = null
        private set
    /** Quarter turns clockwise that make a frame upright (Frame.ROTATION_* values). */
    var rotation = 0
        private set
    var focusMode: String? = null
        private set

    /** The open camera's flash mode, null while closed; modes the camera lacks are ignored. */
    var flashMode: String?
        get() = synchronized(lock) { camera?.parameters?.flashMode }
        set(value) {
            synchronized(lock) {
                val cam = camera ?: return
                val params = cam.parameters
                if (value != null && params.supportedFlashModes?.contains(value) == true) {
                    params.flashMode = value
                    cam.parameters = params
                }
            }
        }

    @Throws(IOException::class)
    fun start(holder: SurfaceHolder?): CameraSource {
        synchronized(lock) {
            if (camera != null) return this
            val cam = createCamera()
            try {
                if (holder != null) {
                    cam.setPreviewDisplay(holder)
                } else {
                    cam.setPreviewTexture(SurfaceTexture(DUMMY_TEXTURE_NAME).also { texture = it })
                }
                cam.startPreview()
            } catch (e: Exception) {
                cam.release()
                throw e as? IOException ?: IOException("Could not start camera preview", e)
            }
            camera = cam
        }
        return this
    }

    /** Closes the camera; start opens it again. */
    fun stop(): Unit = synchronized(lock) {
        camera?.let {
            it.stopPreview()
            it.setPreviewCallbackWithBuffer(null)
            it.release()
        }
        camera = null
        texture?.release()
        texture = null
        latestFrame = null
        frameCallback = null
    }

    /** Stops the camera and frees the detector; safe to call more than once. */
    fun release() {
        stop()
        synchronized(lock) {
            if (released) return
            released = true
            processor?.shutdown()
            processor = null
        }
        detector?.release()
    }

    /** Starts an auto focus when the camera is open in a mode that has one; otherwise does nothing. */
    fun autoFocus(callback: AutoFocusCallback) {
        synchronized(lock) {
            val cam = camera ?: return
            if (focusMode != Camera.Parameters.FOCUS_MODE_AUTO && focusMode != Camera.Parameters.FOCUS_MODE_MACRO) return
            try {
                cam.autoFocus { success, _ -> callback.onAutoFocus(success) }
            } catch (e: RuntimeException) {
                Log.w(TAG, "Auto focus failed", e)
            }
        }
    }

    /** Takes a picture and gives its JPEG bytes; the preview restarts afterwards. */
    fun takePicture(shutter: ShutterCallback, picture: PictureCallback) {
        synchronized(lock) {
            val cam = camera ?: return
            cam.takePicture({ shutter.onShutter() }, null) { data, _ ->
                synchronized(lock) { if (camera === cam) cam.startPreview() }
                if (data != null) picture.onPictureTaken(data)
            }
        }
    }

    /**
     * Gives the latest preview frame (NV21, previewSize, turned by rotation), or the next one when
     * none is waiting. The receiver hands the buffer back with returnByteBuffer.
     */
    fun captureFrame(callback: PictureCallback) {
        val frame = synchronized(lock) {
            latestFrame.also {
                latestFrame = null
                if (it == null) frameCallback = callback
            }
        }
        frame?.let { callback.onPictureTaken(it) }
    }

    /** Gives a frame buffer back to the camera for reuse. */
    fun returnByteBuffer(data: ByteArray) {
        synchronized(lock) { camera?.addCallbackBuffer(data) }
    }

    private fun onPreviewFrame(data: ByteArray, cam: Camera) {
        val waiting = synchronized(lock) {
            if (camera !== cam) return
            val waiting = frameCallback
            frameCallback = null
            if (waiting == null && detector == null) {
                latestFrame?.let { cam.addCallbackBuffer(it) }
                latestFrame = data
                return
            }
            waiting
        }
        if (waiting != null) {
            waiting.onPictureTaken(data)
        } else {
            detect(data)
        }
    }

    private fun detect(data: ByteArray) {
        val safeDetector = detector ?: return
        val size = previewSize ?: return
        val executor = synchronized(lock) {
            processor ?: Executors.newSingleThreadExecutor().also { processor = it }
        }
        if (!detecting.compareAndSet(false, true)) {
            returnByteBuffer(data)
            return
        }
        val frame = Frame.Builder()
            .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
            .setId(frameId++)
            .setTimestampMillis(SystemClock.elapsedRealtime())
            .setRotation(rotation)
            .build()
        executor.execute {
            try {
                safeDetector.receiveFrame(frame)
            } catch (e: Exception) {
                Log.w(TAG, "Frame detection failed", e)
            } finally {
                detecting.set(false)
                returnByteBuffer(data)
            }
        }
    }

    private fun createCamera(): Camera {
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == facing
        } ?: throw IOException("Could not find requested camera.")
        val cam = try {
            Camera.open(id)
        } catch (e: RuntimeException) {
            throw IOException("Could not open camera $id", e)
        }
        try {
            val params = cam.parameters
            val (preview, picture) = selectSizes(params)
            previewSize = Size(preview.width, preview.height)
            params.setPreviewSize(preview.width, preview.height)
            picture?.let {
                pictureSize = Size(it.width, it.height)
                params.setPictureSize(it.width, it.height)
            }
            params.supportedPreviewFpsRange?.minByOrNull { abs(requestedFps * 1000 - it[0]) + abs(requestedFps * 1000 - it[1]) }
                ?.let { params.setPreviewFpsRange(it[0], it[1]) }
            params.previewFormat = ImageFormat.NV21
            val angle = setRotation(cam, params, id)
            rotation = angle / 90
            val focus = requestedFocusMode
            if (focus != null && params.supportedFocusModes?.contains(focus) == true) params.focusMode = focus
            focusMode = params.focusMode
            cam.parameters = params

            val bufferSize = preview.width * preview.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1
            repeat(4) { cam.addCallbackBuffer(ByteArray(bufferSize)) }
            cam.setPreviewCallbackWithBuffer { data, c -> if (data != null) onPreviewFrame(data, c) }
        } catch (e: RuntimeException) {
            cam.release()
            throw IOException("Could not set up camera $id", e)
        }
        return cam
    }

    /** Sets the display and picture orientation for the screen's rotation; gives the frame angle. */
    private fun setRotation(cam: Camera, params: Camera.Parameters, id: Int): Int {
        val degrees = when ((context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(id, info)
        val angle: Int
        if (info.facing == CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360
            cam.setDisplayOrientation((360 - angle) % 360)
        } else {
            angle = (info.orientation - degrees + 360) % 360
            cam.setDisplayOrientation(angle)
        }
        params.setRotation(angle)
        return angle
    }

    /**
     * The supported preview size nearest the request, paired with a picture size of the same
     * shape: the largest in V1 mode, else the one nearest the preview size.
     */
    private fun selectSizes(params: Camera.Parameters): Pair<Camera.Size, Camera.Size?> {
        val pictures = params.supportedPictureSizes.orEmpty()
        val pairs = params.supportedPreviewSizes.orEmpty().mapNotNull { preview ->
            val ratio = preview.width.toFloat() / preview.height
            val same = pictures.filter { abs(ratio - it.width.toFloat() / it.height) < ASPECT_RATIO_TOLERANCE }
            val picture = if (v1Mode) same.maxByOrNull { it.width * it.height }
            else same.minByOrNull { abs(it.width - preview.width) + abs(it.height - preview.height) }
            picture?.let { preview to it }
        }.ifEmpty { params.supportedPreviewSizes.orEmpty().map { it to null } }
        return pairs.minByOrNull { abs(it.first.width - requestedWidth) + abs(it.first.height - requestedHeight) }
            ?: (params.previewSize to params.pictureSize)
    }

    companion object {
        const val CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK
        const val CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT
        private const val TAG = "CameraSource"
        private const val DUMMY_TEXTURE_NAME = 100
        private const val ASPECT_RATIO_TOLERANCE = 0.01f
    }
}
