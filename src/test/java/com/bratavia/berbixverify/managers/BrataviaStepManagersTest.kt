/*
 * Drives BrataviaPhotoIDManager and BrataviaDetailsManager directly, with a real BrataviaAPI
 * talking to the test server and a Recorder standing in for the flow handler and every delegate.
 * session creates a server session and waits for the first next payload, whose verification part
 * builds the manager under test. after runs one manager call and waits until the Recorder has
 * logged enough calls, so each server answer lands before the next call. Each test then compares
 * the whole call log with the expected sequence.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaAPI
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.ServerTestSupport
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextVerificationDetailsPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextVerificationPhotoIDPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaResolutions
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.BrataviaStructuredError
import com.bratavia.berbixverify.types.BrataviaIDType
import com.bratavia.berbixverify.types.BrataviaNextType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** The photo-ID and details managers with the real API against the server, on the branches the happy flow skips. */
@RunWith(RobolectricTestRunner::class)
class BrataviaStepManagersTest : ServerTestSupport(flows(
    "photo-either" to """{"steps": [{"type": "verification", "payload": {"type": "photoid", "payload":
        {"id_types": "card_or_passport", "selfie_match": true, "barcode_timeout": 10, "resolutions": {"scaled": 800}}}}]}""",
    "details-first" to """{"steps": [{"type": "verification", "payload": {"type": "details", "payload": {}}}, {"type": "done"}]}"""
)) {
    /** The flow's side and every delegate, writing down what reaches them. */
    private class Recorder : BrataviaManagerHandler, BrataviaStateDelegate, BrataviaPhotoIDDelegate, BrataviaDetailsDelegate {
        /**
         * Entries are kept in arrival order, and tests compare the whole list.
         */
        val calls = mutableListOf<String>()
        /**
         * session waits for this to be set by the first nextStep.
         */
        var next: BrataviaNextPayload? = null
        override fun nextStep(response: BrataviaNextPayload) { next = response; calls += "next ${response.type}" }
        override fun launchV1(response: DirectiveResponse, theme: V1Theme) = Unit
        override fun logEvent(event: BrataviaEventType) = Unit
        override fun logEvent(event: BrataviaEventType, context: String?) = Unit
        override fun exit() = Unit
        override fun openTerms() = Unit
        /**
         * "fatal" entries would show an error routed to handleError; neither expected list has
         * one.
         */
        override fun handleError(error: BrataviaError) { calls += "fatal $error" }
        /**
         * The cast assumes a structured error, and only its code is logged, such as "error 403".
         */
        override fun renderError(error: BrataviaError) { calls += "error ${(error as BrataviaStructuredError).error.code}" }
        override fun setPhotoIDSteps(steps: List<PhotoIDStep>) { calls += "steps $steps" }
        override fun choosePhotoIDType() { calls += "choose" }
        override fun collectBiometricConsent() { calls += "consent" }
        /**
         * Logs the scaled resolution, so the test sees the flow's "scaled": 800 reach the
         * delegate.
         */
        override fun collectIDCardFront(resolutions: BrataviaResolutions) { calls += "front ${resolutions.scaled}" }
        override fun collectIDCardBack(resolutions: BrataviaResolutions) { calls += "back" }
        override fun collectPassport(resolutions: BrataviaResolutions) { calls += "passport" }
        override fun collectLiveness(resolutions: BrataviaResolutions, prompt: String?) { calls += "liveness" }
        /**
         * Logs the timeout, so the flow's barcode_timeout of 10 shows as "pdf417 10".
         */
        override fun collectPDF417(resolutions: BrataviaResolutions, timeout: Int?) { calls += "pdf417 $timeout" }
        override fun collectSelfie(resolutions: BrataviaResolutions) { calls += "selfie" }
        override fun uploadFinished() { calls += "finished" }
        override fun setInitialDetails(givenName: String?, middleName: String?, familyName: String?, dateOfBirth: Date?, expiryDate: Date?) {
            // Only the given name is logged: "details null" means no initial given name.
            calls += "details $givenName"
        }
    }

    private val flow = Recorder()

    private fun session(clientToken: String): BrataviaAPI = BrataviaAPI(config(clientToken), flow).also {
        // Any error while creating the session fails the test at once.
        it.createSession { e -> throw AssertionError(e.toString()) }
        idleUntil { flow.next != null }
    }

    /** Runs [action] and waits until it has led to [count] more calls. */
    private fun after(count: Int = 1, action: () -> Unit) {
        // Counts from the size before the action; >= lets extra calls through rather than stalling
        // the wait.
        val size = flow.calls.size
        action()
        idleUntil { flow.calls.size >= size + count }
    }

    @Test
    fun photoIDAsksForTheTypeRendersRefusalsAndMovesOnAfterBarcodeTimeout() {
        val api = session("photo-either")
        // The cast fails if the flow's first step is not photo-ID.
        val manager = BrataviaPhotoIDManager(api, flow, (flow.next!!.verification as BrataviaNextVerificationPhotoIDPayload).photoID)
        // Set before start, so the calls start makes are recorded.
        manager.delegate = flow
        // Drops the "next" entry that session creation logged, leaving only the manager's calls.
        flow.calls.clear()
        // Not wrapped in after: the expected log begins with the steps and "choose" that start
        // records.
        manager.start()
        after { manager.selectIDType(BrataviaIDType.CARD) }
        after { manager.submitBiometricConsent(false) }
        after { manager.submitBiometricConsent(true) }
        // The unreadable first file gets the server's 400, and the manager stays on the front.
        after { manager.submitFront(file("not a photo".toByteArray()), file(jpeg())) }
        after { manager.submitFront(file(jpeg()), file(jpeg())) }
        // Not wrapped in after: the assertion right below expects "back" already logged.
        manager.barcodeTimeout()
        // The trace in order: start gives steps and choose; picking the card asks for consent.
        // Refusing consent gets 403, and agreeing asks for the front at 800. The bad photo gets
        // 400, and the good one asks for the barcode with timeout 10. The timeout then asks for
        // the back.
        assertEquals(listOf("steps [FRONT, BACK, SELFIE]", "choose", "consent", "error 403", "front 800",
            "error 400", "pdf417 10", "back"), flow.calls)
    }

    @Test
    fun detailsCanBeSubmittedAgainAfterAnError() {
        val api = session("details-first")
        // The cast fails if the flow's first step is not details.
        val manager = BrataviaDetailsManager(api, flow, (flow.next!!.verification as BrataviaNextVerificationDetailsPayload).details)
        manager.delegate = flow
        flow.calls.clear()
        manager.start()
        // One day ahead, 86,400,000 ms; used as the date of birth, it draws the server's 400.
        val tomorrow = Date(System.currentTimeMillis() + 86_400_000)
        after { manager.submitDetails("Ada", "", "Lovelace", tomorrow, tomorrow) }
        // A past date of birth is accepted, and the flow moves to its done step.
        after { manager.submitDetails("Ada", "", "Lovelace", SimpleDateFormat("yyyy-MM-dd").parse("1990-03-05")!!, tomorrow) }
        assertEquals(listOf("details null", "error 400", "next ${BrataviaNextType.DONE}"), flow.calls)
        // The server holds the date of birth as ISO text at midnight UTC.
        assertEquals("1990-03-05T00:00:00Z", server.sessions.single().details.single()["date_of_birth"])
    }
}
