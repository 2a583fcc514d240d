/*
 * Wraps each server call in one pattern: a public method names the route, body and upload event,
 * `request` captures the response class, and `send` logs the request event, builds the JSON on the
 * caller's thread, then queues `call` on the shared executor. `call` does the blocking HTTP
 * exchange and turns the outcome into an Either. On the worker thread, `send` stores any returned
 * token in authHeader, then posts the result back for event logging and callbacks. authHeader is
 * read when each request starts, so a token from one response goes out with the next queued
 * request.
 */
package com.bratavia.berbixverify

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.bratavia.berbixverify.BrataviaEventLogger.BrataviaEvent
import com.bratavia.berbixverify.datatypes.CapturedPhoto
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.Output
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.datatypes.requests.BrataviaDetailsRequest
import com.bratavia.berbixverify.datatypes.requests.BrataviaEventRequest
import com.bratavia.berbixverify.datatypes.requests.BrataviaScanRequest
import com.bratavia.berbixverify.datatypes.requests.PhotoIDConsentRequest
import com.bratavia.berbixverify.datatypes.requests.SessionCreationRequest
import com.bratavia.berbixverify.datatypes.requests.StartPhotoIDRequest
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextResponse
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextableResponse
import com.bratavia.berbixverify.datatypes.responses.BrataviaPhotoIDResponse
import com.bratavia.berbixverify.datatypes.responses.BrataviaSessionResponse
import com.bratavia.berbixverify.datatypes.responses.BrataviaStructuredAPIError
import com.bratavia.berbixverify.exceptions.APIRequestFailedError
import com.bratavia.berbixverify.exceptions.APITransportError
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.BrataviaStructuredError
import com.bratavia.berbixverify.exceptions.UnexpectedStateError
import com.bratavia.berbixverify.managers.BrataviaStateDelegate
import com.bratavia.berbixverify.types.BrataviaIDType
import com.bratavia.berbixverify.util.Either
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * The SDK's client of the Bratavia server (JSON over HTTP; the README's "REST shape" names every
 * route). Requests run one at a time off the main thread; every callback runs on the main thread.
 * A v0 call that succeeds hands the response's next step to [delegate] after its own callback.
 */
internal class BrataviaAPI(config: BrataviaConfiguration, private val delegate: BrataviaStateDelegate) {
    companion object {
        /** The system property bratavia.baseURL, when set, replaces the SDK's default server. */
        fun defaultBaseURL(): String = System.getProperty("bratavia.baseURL") ?: "https://api.bratavia.com"

        /**
         * Trailing slashes are trimmed because every path starts with "/": a base ending in "/"
         * plus "/v0/sessions" would otherwise give "//v0/sessions".
         */
        fun baseURL(config: BrataviaConfiguration): String = (config.baseURL ?: defaultBaseURL()).trimEnd('/')

        /** One background thread for every request, shared by the activity's successive instances. */
        private val executor = Executors.newSingleThreadExecutor { Thread(it, "bratavia-api").apply { isDaemon = true } }
    }

    /**
     * Resolved once per instance, so a later change to the system property does not affect a
     * client that already exists.
     */
    private val base = baseURL(config)
    private val clientToken = config.clientToken
    private val moshi = BrataviaMoshi.moshi
    private val main = Handler(Looper.getMainLooper())

    /** "Bearer <token>" of the newest session token, sent with every call after session creation. */
    @Volatile var authHeader: String? = null

    val termsURL: String get() = "$base/terms"

    /** Creates the session; its directive launches V1, else its next step starts the v0 flow. */
    fun createSession(onError: (BrataviaError) -> Unit) {
        // The token this response carries is stored by send before this callback runs, so requests
        // made from here on carry it.
        request<BrataviaSessionResponse>("POST", "/v0/sessions", SessionCreationRequest(clientToken),
            BrataviaUploadEventType.CREATE_SESSION, onError) {
            val directive = it.directive
            when {
                // A directive takes precedence over a next step when the server sends both; a
                // missing theme becomes an empty V1Theme.
                directive != null -> delegate.launchV1(directive, it.theme ?: V1Theme(null, colors = null))
                it.next != null -> delegate.nextStep(it.next!!)
                else -> onError(UnexpectedStateError("session without a directive or next step"))
            }
        }
    }

    fun startPhotoID(idType: BrataviaIDType, onSuccess: (BrataviaPhotoIDResponse) -> Unit, onError: (BrataviaError) -> Unit) =
        request("POST", "/v0/photo-id", StartPhotoIDRequest(idType.type), BrataviaUploadEventType.CHOOSE_PHOTO_ID_TYPE, onError, onSuccess)

    /**
     * Logs its event by hand and passes no upload event, so no request, success or failure events
     * are logged for it; the body carries the flag as the string "true" or "false".
     */
    fun submitConsent(consent: Boolean, onSuccess: (BrataviaPhotoIDResponse) -> Unit, onError: (BrataviaError) -> Unit) {
        delegate.logEvent(BrataviaEventType.SUBMIT_CONSENT)
        request("POST", "/v0/photo-id/consent", PhotoIDConsentRequest(consent.toString()), null, onError, onSuccess)
    }

    /**
     * Uploads one photo-ID step (front, back, selfie or liveness, named by [step]): each image as
     * base64 under its key ("image", "scaled", "barcode"), and the barcode payload when there is one.
     */
    fun uploadPhotoID(step: BrataviaUploadEventType, images: Map<String, ByteArray>, payload: String?,
                      onSuccess: (BrataviaPhotoIDResponse) -> Unit, onError: (BrataviaError) -> Unit) {
        // The explicit type arguments make the values Any? so the nullable payload can be added;
        // the right-hand map wins, so an image under the key "payload" would be replaced.
        val body = images.mapValues<String, ByteArray, Any?> { base64(it.value) } + mapOf("payload" to payload)
        // The route comes from the event's name: a step named UPLOAD_PHOTO_ID_FRONT would post to
        // "/v0/photo-id/front", and a name without the prefix is only lowercased.
        request("POST", "/v0/photo-id/" + step.name.removePrefix("UPLOAD_PHOTO_ID_").lowercase(), body, step, onError, onSuccess)
    }

    /**
     * The success callback is empty: send stores the token and passes on any next step, the latter
     * only when the response is a BrataviaNextableResponse.
     */
    fun submitDetail(givenName: String, middleName: String, familyName: String, dateOfBirth: String,
                     expiryDate: String, onError: (BrataviaError) -> Unit) =
        request<BrataviaNextResponse>("POST", "/v0/details",
            BrataviaDetailsRequest(givenName, middleName, familyName, dateOfBirth, expiryDate),
            BrataviaUploadEventType.SUBMIT_DETAILS_VERIFICATION, onError) {}

    /**
     * Same route as the fallback below; the two are told apart by which of the two request fields
     * is set.
     */
    fun completePhotoIDScanVerification(payload: String, onError: (BrataviaError) -> Unit) =
        request<BrataviaNextResponse>("POST", "/v0/scan", BrataviaScanRequest(payload, null),
            BrataviaUploadEventType.COMPLETE_BARCODE_SCAN, onError) {}

    /**
     * Like submitConsent, logs its event directly and passes no upload event.
     */
    fun photoIDScanFallback(onError: (BrataviaError) -> Unit) {
        delegate.logEvent(BrataviaEventType.BARCODE_USER_FALLBACK)
        request<BrataviaNextResponse>("POST", "/v0/scan", BrataviaScanRequest(null, true), null, onError) {}
    }

    /** Uploads a batch of events; [done] runs whatever the outcome. */
    fun submitEvents(cause: String, events: List<BrataviaEvent>, done: () -> Unit) =
        request<Unit>("POST", "/v0/events", BrataviaEventRequest(events, cause, System.currentTimeMillis()),
            null, { done() }) { done() }

    /**
     * Submits the directive's outputs: each declared output's value from [params] (text, list, or a
     * captured photo as base64 with its details) under the output's name.
     */
    fun submitAction(id: Long, outputs: List<Output>?, params: Map<String, Any>,
                     callback: (Either<BrataviaError, DirectiveResponse>) -> Unit) {
        delegate.logEvent(BrataviaEventType.ACTION_SUBMIT)
        // Keeps only outputs that have a name and a value in params: outputs named a and b with
        // params {a: "x"} give {"a": "x"}. Null outputs give an empty map, and with repeated names
        // the last one wins.
        val values = outputs.orEmpty().mapNotNull { o -> o.name?.let { n -> params[n]?.let { n to outputValue(it) } } }.toMap()
        // Both outcomes reach the one callback as an Either, so the caller tells error from value
        // by its case.
        request<DirectiveResponse>("POST", "/v1/directives/$id/submit", mapOf("outputs" to values), null,
            { callback(Either.error(it)) }) { callback(Either.value(it)) }
    }

    fun fetchDirective(id: Long, resource: String?, callback: (Either<BrataviaError, DirectiveResponse>) -> Unit) {
        delegate.logEvent(BrataviaEventType.FETCH_DIRECTIVE)
        // The resource is form-encoded, so id 7 with resource "a b" requests
        // "/v1/directives/7?resource=a+b"; with no resource there is no query.
        val query = resource?.let { "?resource=" + URLEncoder.encode(it, "UTF-8") } ?: ""
        request<DirectiveResponse>("GET", "/v1/directives/$id$query", null, null,
            { callback(Either.error(it)) }) { callback(Either.value(it)) }
    }

    /**
     * Photos become a map with the base64 image and their details; every other value is sent as it
     * is and written by its runtime type through the map adapter.
     */
    private fun outputValue(value: Any): Any = if (value !is CapturedPhoto) value else mapOf(
        "image" to base64(value.photoByteArray), "mime_type" to value.mimeType, "extra" to value.extra,
        "capture_method" to value.captureMethod?.captureMethod, "exif" to value.exifData)

    /**
     * NO_WRAP keeps the base64 text on one line, with no newlines inside the JSON string.
     */
    private fun base64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /**
     * Reified T supplies the class send parses with; as a raw Class it carries no type arguments.
     * The lambdas are noinline because they are passed on into the queued work.
     */
    private inline fun <reified T> request(method: String, path: String, body: Any?, event: BrataviaUploadEventType?,
                                           noinline onError: (BrataviaError) -> Unit, noinline onSuccess: (T) -> Unit) =
        send(method, path, body, T::class.java, event, onError, onSuccess)

    private fun <T> send(method: String, path: String, body: Any?, type: Type, event: BrataviaUploadEventType?,
                         onError: (BrataviaError) -> Unit, onSuccess: (T) -> Unit) {
        // The request event and the JSON are produced on the caller's thread before queueing, so
        // the body reflects its state at the time of the call.
        event?.let { delegate.logEvent(it.request) }
        // Map bodies use the Map<String, Any?> adapter because a map's runtime class carries no
        // key or value types to look an adapter up by.
        @Suppress("UNCHECKED_CAST")
        val json = if (body is Map<*, *>) BrataviaMoshi.mapAdapter.toJson(body as Map<String, Any?>)
            else body?.let { moshi.adapter<Any>(it.javaClass).toJson(it) }
        // The single worker runs one queued block at a time, so calls reach the server in the
        // order send was called.
        executor.execute {
            val result = call<T>(method, path, json, type)
            // Kept here, before the next queued request goes out.
            val answer = (result as? Either.Value<*>)?.value
            ((answer as? BrataviaNextResponse)?.token ?: (answer as? BrataviaSessionResponse)?.token)?.let { authHeader = "Bearer $it" }
            main.post {
                when (result) {
                    is Either.Value -> {
                        // The success event is logged before onSuccess, and the failure event
                        // before onError with the error's text as detail.
                        event?.let { delegate.logEvent(it.success) }
                        val value = result.value
                        onSuccess(value)
                        // Session responses are skipped because createSession chooses between
                        // directive and next step itself; handing the next step over here too
                        // would start it twice.
                        if (value !is BrataviaSessionResponse) (value as? BrataviaNextableResponse)?.next?.let { delegate.nextStep(it) }
                    }
                    is Either.Error -> {
                        event?.let { delegate.logEvent(it.failure, result.error.toString()) }
                        onError(result.error)
                    }
                }
            }
        }
    }

    /** No answer: APITransportError; an error body read as a structured error: BrataviaStructuredError; else APIRequestFailedError. */
    private fun <T> call(method: String, path: String, json: String?, type: Type): Either<BrataviaError, T> {
        // Assigned inside the first try and read after it, so only I/O failures of the exchange
        // become transport errors; parse failures are handled by the second try.
        val code: Int
        val text: String
        try {
            val conn = URL(base + path).openConnection() as HttpURLConnection
            conn.requestMethod = method
            // Connecting gives up after 15 s and a read after 60 s; both time-outs surface as
            // IOException and so as APITransportError.
            conn.connectTimeout = 15000
            conn.readTimeout = 60000
            conn.setRequestProperty("Accept", "application/json")
            // Read on the worker thread when the request is sent, so it holds the token from the
            // last response processed before it.
            authHeader?.let { conn.setRequestProperty("Authorization", it) }
            if (json != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // toByteArray writes UTF-8, which matches the declared charset.
                conn.outputStream.use { it.write(json.toByteArray()) }
            }
            code = conn.responseCode
            // Codes under 400 are read from the body stream and others from the error stream; a
            // missing stream gives empty text.
            text = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.readBytes().decodeToString() } ?: ""
        } catch (e: IOException) {
            return Either.error(APITransportError(e))
        }
        return try {
            // Only 2xx counts as success; a 3xx read above still goes to the error branch.
            if (code in 200..299) {
                // Unit responses skip parsing, so an empty body is accepted; for other types a
                // body of JSON null fails the non-null assertion and ends as
                // APIRequestFailedError.
                @Suppress("UNCHECKED_CAST")
                Either.value(if (type == Unit::class.java) Unit as T else moshi.adapter<T>(type).fromJson(text)!!)
            } else {
                // An error body that is empty or not a structured error throws while parsing and
                // becomes APIRequestFailedError below.
                Either.error(BrataviaStructuredError(moshi.adapter(BrataviaStructuredAPIError::class.java).fromJson(text)!!))
            }
        } catch (e: Exception) {
            Either.error(APIRequestFailedError)
        }
    }
}
