/*
 * Checks each bitmap it is given for a single face in a requested head pose, and once a frame
 * passes, hands the extracted photos to the fragment's manager. Each call queues work on the
 * fragment's executor. There the frame may be cropped to the capture's aspect ratio and is run
 * through the fragment's face detector. It is then checked in order for face count, position in
 * the frame, roll and finally yaw against the scanner's pose. Every failed check writes a status
 * to fragment.faceStatus and calls onComplete so the caller can send another frame. The success
 * path instead posts to the fragment's handler and does not call onComplete.
 */
package com.bratavia.berbixverify.fragments

import android.graphics.Bitmap
import android.util.Log
import com.bratavia.berbixverify.bitmap.BrataviaBitmapUtil
import com.bratavia.berbixverify.datatypes.ExtractorType
import com.bratavia.berbixverify.datatypes.Scanner
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.DIRECT_TURNED
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.NO_FACE
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.OUT_OF_CIRCLE
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.SWITCH_DIRECTION
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.TILTED
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.TOO_MANY_FACES
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.TURN_LESS
import com.bratavia.berbixverify.fragments.V1CaptureFragment.FaceStatus.TURN_MORE
import com.bratavia.berbixverify.types.CaptureMethod.BRATAVIA_OVERLAY
import com.bratavia.berbixverify.util.CaptureUtil
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class V1CaptureFragmentScanFaceTask(val fragment: V1CaptureFragment,
                                             val onComplete: (() -> Unit),
                                             val scanner: Scanner
) : (Bitmap) -> Unit {
    /**
     * Returns at once, because all the work, including the blocking wait on the detector, runs on
     * fragment.executor.
     */
    override fun invoke(original: Bitmap) {
        // Read once here and used for photo extraction, while the other reads of fragment.capture
        // happen later on the executor thread.
        val capture = fragment.capture
        fragment.executor.execute {
            val overlay = CaptureUtil.findExtractor(fragment.capture, ExtractorType.OVERLAY)
            var bmp: Bitmap = original
            // With an overlay extractor, detection runs on the cropped copy, so the bounds check
            // below compares against the cropped size, while extraction still uses the uncropped
            // original.
            if (overlay != null) {
                bmp = BrataviaBitmapUtil.cropBitmap(original,
                    CaptureUtil.aspectRatio(fragment.capture))
            }
            val task = fragment.faceDetector?.process(InputImage.fromBitmap(bmp, 0))
            if (task != null) {
                try {
                    // Blocks the executor thread for up to BARCODE_TASK_TIMEOUT milliseconds. A
                    // timeout or detector failure throws into the catch below, which calls
                    // onComplete.
                    val faces = Tasks.await(task,
                        fragment.BARCODE_TASK_TIMEOUT,
                        TimeUnit.MILLISECONDS)
                    if (faces.isEmpty()) {
                        fragment.faceStatus = NO_FACE
                        onComplete()
                        return@execute
                    }
                    if (faces.size > 1) {
                        fragment.faceStatus = TOO_MANY_FACES
                        onComplete()
                        return@execute
                    }
                    val face = faces[0]
                    // Any edge outside the detected bitmap, for example a left of -5, counts as
                    // out of the circle.
                    if (face.boundingBox.left < 0 || face.boundingBox.top < 0 ||
                            face.boundingBox.right > bmp.width ||
                            face.boundingBox.bottom > bmp.height) {
                        fragment.faceStatus = OUT_OF_CIRCLE
                        onComplete()
                        return@execute
                    }
                    // Roll beyond 30 degrees either way, such as 35 or -35, is rejected before yaw
                    // is looked at.
                    if (abs(face.headEulerAngleZ) > 30) {
                        fragment.faceStatus = TILTED
                        onComplete()
                        return@execute
                    }

                    // The head yaw must lie in the range expected for the requested pose
                    var complete = false
                    // A scanner name that matches no branch leaves complete false and faceStatus
                    // untouched, so onComplete runs.
                    when (scanner.name) {
                        "face_direct" -> {
                            if (abs(face.headEulerAngleY) < 10) {
                                complete = true
                            } else {
                                fragment.faceStatus = DIRECT_TURNED
                            }
                        }
                        "face_left" -> {
                            // For face_left, a yaw of 45 completes, -25 asks to switch direction,
                            // 10 asks to turn more and 70 asks to turn less.
                            if (face.headEulerAngleY > 30 && face.headEulerAngleY < 60) {
                                complete = true
                            } else if (face.headEulerAngleY < -20) {
                                fragment.faceStatus = SWITCH_DIRECTION
                            } else if (face.headEulerAngleY < 30) {
                                fragment.faceStatus = TURN_MORE
                            } else if (face.headEulerAngleY > 60) {
                                fragment.faceStatus = TURN_LESS
                            }
                        }
                        "face_right" -> {
                            // Mirrors face_left with negative yaw: -45 completes, 25 switches
                            // direction, -10 turns more and -70 turns less.
                            if (face.headEulerAngleY < -30 && face.headEulerAngleY > -60) {
                                complete = true
                            } else if (face.headEulerAngleY > 20) {
                                fragment.faceStatus = SWITCH_DIRECTION
                            } else if (face.headEulerAngleY > -30) {
                                fragment.faceStatus = TURN_MORE
                            } else if (face.headEulerAngleY < -60) {
                                fragment.faceStatus = TURN_LESS
                            }
                        }
                    }
                    // On success the manager is notified on the handler's thread with the
                    // scanner's detect value.
                    if (complete) {
                        val scannedPhotos = CaptureUtil.extractPhotos(fragment.activity!!,
                            original, capture, captureMethod = BRATAVIA_OVERLAY)
                        fragment.handler?.post {
                            fragment.v1Manager.handlePhotoCaptureComplete(scanner.detect,
                                scannedPhotos)
                        }
                    } else {
                        onComplete()
                    }
                } catch (ex: Exception) {
                    Log.w("V1CaptureFragment", "Error handling face capture", ex)
                    onComplete()
                }
            } else {
                Log.w("V1CaptureFragment", "null task and scanner")
                onComplete()
            }
        }

        fragment.executor.execute {
            val overlay = CaptureUtil.findExtractor(fragment.capture, ExtractorType.OVERLAY)
            var bmp = original
            if (overlay != null) {
                bmp = BrataviaBitmapUtil.cropBitmap(original,
                    CaptureUtil.aspectRatio(fragment.capture))
            }
        }
    }
}
