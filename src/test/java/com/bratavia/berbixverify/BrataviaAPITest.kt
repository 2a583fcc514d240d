/*
 * Runs the real BrataviaAPI against the server replacement, with a recording state delegate
 * standing in for the flow. Each test first creates a session for a client token, which picks the
 * flow the server serves, and waits until the delegate hears either a V1 launch or a next step.
 * The tests then check three things: the V1 submit and fetch calls, the V0 photo-ID upload
 * sequence, and event upload. They read back both what the API parsed and what the server stored.
 * The last test checks how transport failures, structured server errors and unparseable responses
 * become different BrataviaError kinds.
 */
package com.bratavia.berbixverify

import com.bratavia.berbixverify.BrataviaEventLogger.BrataviaEvent
import com.bratavia.berbixverify.datatypes.ActionType
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.DropdownComponent
import com.bratavia.berbixverify.datatypes.Extractor
import com.bratavia.berbixverify.datatypes.ImageOutput
import com.bratavia.berbixverify.datatypes.ImageOverlay
import com.bratavia.berbixverify.datatypes.ScreenAction
import com.bratavia.berbixverify.datatypes.TextFieldComponent
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextVerificationDetailsPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextVerificationPhotoIDPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaPhotoIDResponse
import com.bratavia.berbixverify.exceptions.APIRequestFailedError
import com.bratavia.berbixverify.exceptions.APITransportError
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.BrataviaStructuredError
import com.bratavia.berbixverify.managers.BrataviaStateDelegate
import com.bratavia.berbixverify.types.BrataviaIDType
import com.bratavia.berbixverify.util.Either
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.text.SimpleDateFormat

/** The real BrataviaAPI against the server replacement, one test per call family and per error kind. */
@RunWith(RobolectricTestRunner::class)
class BrataviaAPITest : ServerTestSupport() {
    /**
     * Records every delegate callback so tests can assert on what the API reported; both logEvent
     * overloads record only the event type and drop the context.
     */
    private class Flow : BrataviaStateDelegate {
        val steps = mutableListOf<BrataviaNextPayload>()
        var v1: DirectiveResponse? = null
        var theme: V1Theme? = null
        val events = mutableListOf<BrataviaEventType>()
        override fun nextStep(response: BrataviaNextPayload) { steps += response }
        override fun launchV1(response: DirectiveResponse, theme: V1Theme) { v1 = response; this.theme = theme }
        override fun logEvent(event: BrataviaEventType) { events += event }
        override fun logEvent(event: BrataviaEventType, context: String?) { events += event }
    }

    private val flow = Flow()

    /**
     * A session error fails the test at once, and the wait ends as soon as either delegate path
     * has delivered a response.
     */
    private fun session(clientToken: String) = BrataviaAPI(config(clientToken), flow).also { api ->
        api.createSession { throw AssertionError(it.toString()) }
        idleUntil { flow.v1 != null || flow.steps.isNotEmpty() }
    }

    @Test
    fun sessionCreationLaunchesV1WithParsedScreensAndTheToken() {
        val api = session("flow-v1")
        val directive = flow.v1!!.directive!!
        assertEquals(ScreenAction("details"), directive.action)
        val components = directive.screens!![0].components
        assertEquals(listOf("full_name", "date_of_birth"), components.filterIsInstance<TextFieldComponent>().map { it.name })
        assertEquals(2, components.filterIsInstance<DropdownComponent>().single().items.size)
        assertTrue(directive.outputs!![3] is ImageOutput)
        assertTrue(directive.captures!![0].window!!.overlays!![0] is ImageOverlay)
        assertEquals("Raleway", flow.theme!!.fonts.primary)
        // The header is "Bearer " followed by the token the server stored for its only session, so
        // the API must keep the token from the session response.
        assertEquals("Bearer " + server.sessions.single().token, api.authHeader)
        // The equality is exact, so a successful creation logs just these two events in this
        // order.
        assertEquals(listOf(BrataviaEventType.CREATE_SESSION_REQUEST, BrataviaEventType.CREATE_SESSION_SUCCESS), flow.events)
    }

    @Test
    fun v1SubmitSendsOutputsAndPhotosThenFetchReturnsTheCurrentDirective() {
        val api = session("flow-v1")
        val first = flow.v1!!
        val photo = CapturedPhoto("front.jpg", jpeg(), Extractor("image/jpeg", null, "front.jpg", 100, null, null, null))
        // Strings and a photo share one map; the photo's key matches its CapturedPhoto name so the
        // server stores it separately from the text outputs.
        val params = mapOf("full_name" to "Ada Lovelace", "date_of_birth" to "1990-03-05", "document" to "licence", "front.jpg" to photo)
        val submitted = await<Either<BrataviaError, DirectiveResponse>> { api.submitAction(first.id!!, first.directive!!.outputs, params, it) }
        val next = (submitted as Either.Value).value
        assertEquals(ActionType.COMPLETE, next.directive!!.action!!.actionType)
        // A submit answers with a new directive whose parentId links back to the one submitted.
        assertEquals(first.id, next.parentId)
        val stored = server.sessions.single()
        // Only the three string values land in outputs, so the photo entry is not sent as an
        // output.
        assertEquals(mapOf("full_name" to "Ada Lovelace", "date_of_birth" to "1990-03-05", "document" to "licence"), stored.outputs)
        assertTrue(stored.photos["front.jpg"]!!.contentEquals(photo.photoByteArray))

        // Fetching by the new id returns that same directive, checked by id and action type.
        val fetched = await<Either<BrataviaError, DirectiveResponse>> { api.fetchDirective(next.id!!, null, it) }
        assertEquals(listOf(next.id, ActionType.COMPLETE), (fetched as Either.Value).value.let { listOf(it.id, it.directive!!.action!!.actionType) })
    }

    @Test
    fun v0PhotoUploadsRunPhotoIDToTheDetailsStep() {
        val api = session("flow-v0")
        assertTrue(flow.steps.single().verification is BrataviaNextVerificationPhotoIDPayload)
        // Any error callback throws, so a failure at any step aborts the test instead of hanging
        // the await.
        val fail: (BrataviaError) -> Unit = { throw AssertionError(it.toString()) }
        val started = await<BrataviaPhotoIDResponse> { api.startPhotoID(BrataviaIDType.CARD, it, fail) }
        assertEquals("required", started.selfieConsent)
        // The calls run in order: start, consent, front, back, selfie; each await finishes before
        // the next request is sent.
        await<BrataviaPhotoIDResponse> { api.submitConsent(true, it, fail) }
        val image = jpeg()
        await<BrataviaPhotoIDResponse> { api.uploadPhotoID(BrataviaUploadEventType.UPLOAD_PHOTO_ID_FRONT, mapOf("image" to image, "scaled" to image), null, it, fail) }
        // The back upload also carries a barcode image and its decoded text, which the server
        // stores as a separate payload.
        await<BrataviaPhotoIDResponse> { api.uploadPhotoID(BrataviaUploadEventType.UPLOAD_PHOTO_ID_BACK, mapOf("image" to image, "scaled" to image, "barcode" to image), "@ANSI 636000", it, fail) }
        val last = await<BrataviaPhotoIDResponse> { api.uploadPhotoID(BrataviaUploadEventType.UPLOAD_PHOTO_ID_SELFIE, mapOf("image" to image), null, it, fail) }
        assertNotNull(last.next)
        // The final upload's next step reaches the delegate asynchronously, so the test waits for
        // a second recorded step.
        idleUntil { flow.steps.size == 2 }
        val details = (flow.steps[1].verification as BrataviaNextVerificationDetailsPayload).details!!
        // The date of birth arrives as a parsed Date and is formatted back to compare it with the
        // flow's value.
        assertEquals("1990-03-05", SimpleDateFormat("yyyy-MM-dd").format(details.dateOfBirth!!))
        val stored = server.sessions.single()
        // Stored keys combine the side and the map key, for example the back upload's "barcode"
        // entry becomes "back.barcode".
        assertEquals(setOf("front.image", "front.scaled", "back.image", "back.scaled", "back.barcode", "selfie.image"), stored.photos.keys)
        assertEquals(listOf("@ANSI 636000"), stored.barcodePayloads)
        // containsAll is used because the upload sequence logs many other request and success
        // events as well.
        assertTrue(flow.events.containsAll(listOf(BrataviaEventType.UPLOAD_PHOTO_ID_BACK_REQUEST, BrataviaEventType.UPLOAD_PHOTO_ID_BACK_SUCCESS)))
    }

    @Test
    fun eventUploadStoresTheBatchAndCallsDone() {
        val api = session("flow-v0")
        // The done callback takes no value, so it is wrapped to pass Unit into await.
        await<Unit> { done -> api.submitEvents("flush", listOf(BrataviaEvent("USER_EXIT", 5L, 0, "back")), { done(Unit) }) }
        val event = server.sessions.single().events.single()
        assertEquals("USER_EXIT", event["type"])
        assertEquals("back", event["context"])
    }

    /**
     * The error callback completes the await; a session that succeeds never calls it, so the wait
     * would time out after 10 seconds.
     */
    private fun sessionError(config: BrataviaConfiguration): BrataviaError =
        await { done -> BrataviaAPI(config, flow).createSession(done) }

    @Test
    fun errorsAreMappedByKind() {
        // The socket is bound to a free port and closed by use, leaving a port with nothing
        // listening.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        assertTrue(sessionError(config("flow-v1", "http://127.0.0.1:$closedPort")) is APITransportError)

        // An unknown client token makes the server answer 401, which arrives parsed as a
        // structured error.
        val structured = sessionError(config("no-such-client")) as BrataviaStructuredError
        assertEquals(401, structured.error.code)
        assertTrue(flow.events.contains(BrataviaEventType.CREATE_SESSION_FAILURE))

        // A server that answers 502 with an HTML body gives a response that cannot be parsed as
        // JSON.
        val garbled = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        garbled.createContext("/") { it.sendResponseHeaders(502, 0); it.responseBody.use { b -> b.write("<html>bad gateway".toByteArray()) } }
        garbled.start()
        try {
            // APIRequestFailedError is compared by equality as a single value rather than checked
            // by type.
            assertEquals(APIRequestFailedError, sessionError(config("flow-v1", "http://127.0.0.1:${garbled.address.port}")))
        } finally {
            // Stopped in finally so the port is released even when the assertion fails.
            garbled.stop(0)
        }
    }
}
