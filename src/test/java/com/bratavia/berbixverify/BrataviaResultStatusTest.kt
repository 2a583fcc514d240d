/*
 * Checks the mapping between result codes and BrataviaResultStatus in both directions, and how
 * handleResult dispatches a code to a listener.
 */
package com.bratavia.berbixverify

import org.junit.Assert.assertEquals
import org.junit.Test

class BrataviaResultStatusTest {
    @Test
    fun everyCodeMapsToItsStatusAndAnUnknownCodeToUnexpected() {
        for (status in BrataviaResultStatus.values()) {
            // Round trip: each status's own code maps back to that status.
            assertEquals(status, BrataviaResultStatus.getStatus(status.resultStatus))
        }
        assertEquals(BrataviaResultStatus.UNEXPECTED_RESULT_STATUS, BrataviaResultStatus.getStatus(42))
    }

    @Test
    fun handleResultCompletesOnSuccessOnlyAndReportsEveryOtherStatus() {
        val heard = mutableListOf<String>()
        val listener = object : BrataviaResultStatus.BrataviaResultListener {
            override fun onComplete() { heard.add("complete") }
            override fun onFailure(status: BrataviaResultStatus) { heard.add(status.name) }
        }
        // Code 1 completes and 0, 2, 3, 4, 5 report their statuses; -1 and 42 both report
        // UNEXPECTED_RESULT_STATUS.
        for (code in listOf(1, 0, 2, 3, 4, 5, -1, 42)) {
            BrataviaResultStatus.handleResult(code, listener)
        }
        assertEquals(listOf("complete", "UNKNOWN_ERROR", "ERROR", "NO_CAMERA_PERMISSIONS", "USER_EXIT",
            "UNABLE_TO_LAUNCH_CAMERA", "UNEXPECTED_RESULT_STATUS", "UNEXPECTED_RESULT_STATUS"), heard)
    }
}
