/*
 * Sends a scanned barcode payload or a fallback request to the API and forwards UI events to the
 * manager handler. submitScan and fallback share one lock, so while either request is in flight
 * both calls are ignored. The lock is released when the API reports an error, which is also shown
 * through the delegate.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaAPI
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.BrataviaEventType.BARCODE_SCAN_DETECTED
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.util.AtomicLock

internal class BrataviaScanManager(private val api: BrataviaAPI,
                                 private val handler: BrataviaManagerHandler
) : BrataviaScanHandler {
    var delegate: BrataviaScanDelegate? = null

    private val lock = AtomicLock()

    override fun submitScan(payload: String) {
        if (!lock.lock()) return
        // Logged only for accepted scans, after the lock has been taken.
        handler.logEvent(BARCODE_SCAN_DETECTED)
        api.completePhotoIDScanVerification(payload) {
            lock.unlock()
            delegate?.renderError(it)
        }
    }

    override fun logEvent(event: BrataviaEventType, context: String?) {
        handler.logEvent(event, context)
    }

    override fun fallback() {
        if (!lock.lock()) return
        api.photoIDScanFallback {
            lock.unlock()
            delegate?.renderError(it)
        }
    }

    override fun openTerms() {
        handler.openTerms()
    }

    override fun userExit() {
        handler.exit()
    }

    override fun handleError(error: BrataviaError) {
        handler.handleError(error)
    }
}
