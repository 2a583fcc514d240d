// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), which is not published as a
// Maven package. It declares only what this project calls. It detects nothing: process() finds no
// faces, so the capture code's no-face paths are what run.
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class FaceDetectorOptions private constructor() {
    class Builder {
        fun build() = FaceDetectorOptions()
    }
}

object FaceDetection {
    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector()
}

class FaceDetector internal constructor() : Closeable {
    /** Finds no faces: the task completes at once with an empty list. */
    fun process(image: InputImage): Task<List<Face>> = Tasks.forResult(emptyList())

    override fun close() {}
}

class Face(val boundingBox: Rect, val headEulerAngleY: Float, val headEulerAngleZ: Float)
