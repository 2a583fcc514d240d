/*
 * Runs one tick of a repeating scan loop. It first logs the camera preview and picture
 * resolutions, once per fragment, and then calls handleRunnableTask for the scanner. Only after
 * that does it decide whether to scan. The scan is skipped while the fragment's lock or
 * scannerProcessingLock is held. Otherwise scannerProcessingLock is taken and released by
 * whichever comes first: scanTask's completion callback, or a handler message queued 5 seconds
 * later.
 */
package com.bratavia.berbixverify.fragments

import android.os.Message
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.datatypes.Scanner
import org.json.JSONObject

/**
 * Runnable to handle a scanning task. Reschedules itself and skips the run while another lock is held.
 */
internal class V1CaptureFragmentHandleRunnableTaskClosure(
    private val fragment: V1CaptureFragment,
    private val scanner: Scanner,
    private val scanTask: (Scanner, () -> Unit) -> Unit
) : Runnable {

    override fun run() {
        invoke()
    }

    fun invoke() {
        // The flag is set before logging, so later ticks skip this block even if building the JSON
        // fails partway.
        if (!fragment.sentResolutionEvent) {
            fragment.sentResolutionEvent = true
            val json = JSONObject()
            if (fragment.camera?.camera?.previewSize != null) {
                json.put("preview_resolution", fragment.buildResolution(fragment.camera?.camera?.previewSize!!))
            }
            if (fragment.camera?.camera?.pictureSize != null) {
                json.put("picture_resolution", fragment.buildResolution(fragment.camera?.camera?.pictureSize!!))
            }
            fragment.v1Manager.logEvent(BrataviaEventType.CAMERA_PREVIEW_RESOLUTION, json.toString())
        }
        // This call comes before the early returns, so it happens on every tick. The interval is
        // scanner.frequency, or 100 when that is null.
        fragment.handleRunnableTask(scanner, scanner.frequency ?: 100L, scanTask)
        if (fragment.lock.isLocked) {
            return
        }
        if (fragment.scannerProcessingLock.isLocked) {
            return
        }
        fragment.scannerProcessingLock.lock()
        // Unlock the scanner if it's been processing longer than the timeout
        val message = Message.obtain(fragment.handler) {
            fragment.scannerProcessingLock.unlock()
        }
        message.what = fragment.SCANNER_PROCESSING_LOCK_MESSAGE_INT
        // The delayed message releases the lock if scanTask never calls back within 5000 ms.
        fragment.handler?.sendMessageDelayed(message, 5000L)
        // The callback releases the lock and removes the timeout message, so the message cannot
        // unlock a later acquisition.
        scanTask.invoke(scanner) {
            fragment.scannerProcessingLock.unlock()
            fragment.handler?.removeMessages(fragment.SCANNER_PROCESSING_LOCK_MESSAGE_INT)
        }
    }
}
