/*
 * Stand-in for the Bratavia server, which no run or test may reach: a small working replacement built on
 * the JDK's com.sun.net.httpserver, compiled as test code. It listens on a loopback port the caller
 * chooses, creates sessions from a client token, runs the flow that the flow file <client token>.json
 * in its folder defines (v1 directives, or the v0 sequence of next steps), checks what arrives against
 * the current step, answers structured errors, and keeps everything that arrives per session.
 * The routes are described in README.md ("REST shape").
 */
package com.bratavia.server

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

typealias Json = Map<String, Any?>

/** An answer that is not a success: sent as {"code", "readable", "error"} with [code] as the HTTP status. */
class ApiError(val code: Int, val readable: String, val error: String) : Exception(readable)

/** One session: where its flow stands and all that arrived in it. */
class Session(val id: Long, val clientToken: String, val token: String, val flow: Json) {
    val v1 = flow["directives"] != null
    var index = 0
    var parentId: Long? = null
    var photoID: MutableMap<String, Any?>? = null
    val photos = LinkedHashMap<String, ByteArray>()
    val outputs = LinkedHashMap<String, Any?>()
    val details = mutableListOf<Json>()
    val scans = mutableListOf<Json>()
    val events = mutableListOf<Json>()
    val barcodePayloads = mutableListOf<String>()
    var consent: Boolean? = null

    @Suppress("UNCHECKED_CAST")
    val steps get() = (flow[if (v1) "directives" else "steps"] as List<Json>)
    val directiveId get() = id * 1000 + index
}

class BrataviaServer(port: Int, private val flowDir: File = File("stubs/bratavia-server")) {
    private val moshi = Moshi.Builder().build()
    private val json = moshi.adapter<Json>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val ids = AtomicLong(1)
    private val byToken = ConcurrentHashMap<String, Session>()

    val port: Int get() = http.address.port
    val baseURL: String get() = "http://127.0.0.1:$port"
    val sessions: List<Session> get() = byToken.values.sortedBy { it.id }

    init {
        http.createContext("/") { ex -> ex.use { handle(it) } }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val (status, body) = try {
            val path = ex.requestURI.path.trimEnd('/')
            val request = ex.requestBody.readBytes().takeIf { it.isNotEmpty() }?.let {
                runCatching { json.fromJson(it.decodeToString()) }.getOrNull()
                    ?: throw ApiError(400, "The request body is not a JSON object.", "bad_json")
            } ?: emptyMap()
            when {
                path == "/terms" -> return send(ex, 200, "text/html", "<html><body><h1>Terms</h1></body></html>")
                path == "/logo.png" -> return send(ex, 200, "image/png", ByteArrayOutputStream().also {
                    ImageIO.write(BufferedImage(48, 16, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray())
                ex.requestMethod == "POST" && path == "/v0/sessions" -> 200 to createSession(request)
                else -> {
                    val session = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { byToken[it] }
                        ?: throw ApiError(401, "This session is unknown or has ended.", "unknown_token")
                    200 to synchronized(session) { route(session, ex.requestMethod, path, ex.requestURI.rawQuery, request) }
                }
            }
        } catch (e: Exception) {
            val error = e as? ApiError ?: ApiError(500, "The server failed: $e", "internal")
            error.code to mapOf("code" to error.code, "readable" to error.readable, "error" to error.error)
        }
        send(ex, status, "application/json", json.toJson(body))
    }

    private fun send(ex: HttpExchange, status: Int, type: String, text: String) = send(ex, status, type, text.toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun createSession(request: Json): Json {
        val clientToken = request["client_token"] as? String
        val file = clientToken?.takeIf { it.matches(Regex("[A-Za-z0-9_-]+")) }?.let { File(flowDir, "$it.json") }
        if (file == null || !file.isFile) throw ApiError(401, "The client token is not valid.", "invalid_client_token")
        val session = Session(ids.getAndIncrement(), clientToken, UUID.randomUUID().toString(), json.fromJson(file.readText())!!)
        byToken[session.token] = session
        return if (session.v1) mapOf("token" to session.token, "id" to session.id,
            "directive" to directive(session), "v1_theme" to session.flow["theme"])
        else mapOf("token" to session.token, "id" to session.id, "session_type" to "v0", "next" to session.steps[0])
    }

    private fun route(s: Session, method: String, path: String, query: String?, body: Json): Json {
        if (method == "POST" && path == "/v0/events") {
            @Suppress("UNCHECKED_CAST")
            s.events += body["events"] as? List<Json> ?: throw ApiError(400, "No events were sent.", "missing_events")
            return emptyMap()
        }
        val v1Route = Regex("/v1/directives/(\\d+)(/submit)?").matchEntire(path)
        if (v1Route != null) {
            if (!s.v1) throw ApiError(409, "This session has no directives.", "wrong_flow")
            if (v1Route.groupValues[1].toLong() != s.directiveId) throw ApiError(409, "That directive is not the current one.", "stale_directive")
            return when {
                method == "POST" && v1Route.groupValues[2].isNotEmpty() -> submit(s, body)
                method == "GET" -> fetch(s, query?.removePrefix("resource=")?.let { java.net.URLDecoder.decode(it, "UTF-8") })
                else -> throw ApiError(405, "Method not allowed.", "method_not_allowed")
            }
        }
        if (method != "POST") throw ApiError(404, "No such route.", "not_found")
        val kind = when {
            path.startsWith("/v0/photo-id") -> "photoid"
            path == "/v0/details" -> "details"
            path == "/v0/scan" -> "idscan"
            else -> throw ApiError(404, "No such route.", "not_found")
        }
        @Suppress("UNCHECKED_CAST")
        val step = s.steps.getOrNull(s.index)?.get("payload") as? Json
        if (s.v1 || step?.get("type") != kind) throw ApiError(409, "The flow is not at the $kind step.", "wrong_step")
        @Suppress("UNCHECKED_CAST")
        val payload = step["payload"] as? Json ?: emptyMap()
        return when (kind) {
            "photoid" -> photoID(s, path.removePrefix("/v0/photo-id"), payload, body)
            "details" -> {
                listOf("given_name", "family_name").forEach { requireText(body, it) }
                val dob = date(body, "date_of_birth")
                if (!dob.isBefore(LocalDate.now())) throw ApiError(400, "The date of birth must be in the past.", "invalid_date")
                date(body, "expiry_date")
                s.details += body
                advance(s)
            }
            else -> {
                if (body["fallback"] != true) requireText(body, "payload")
                s.scans += body
                advance(s)
            }
        }
    }

    /** Moves the v0 flow on: {"next": the following step, "token"}. */
    private fun advance(s: Session): Json {
        s.index++
        s.photoID = null
        return mapOf("next" to s.steps.getOrElse(s.index) { mapOf("type" to "done") }, "token" to s.token)
    }

    private fun photoID(s: Session, route: String, payload: Json, body: Json): Json {
        if (route == "") {
            val idType = requireText(body, "id_type")
            val allowed = payload["id_types"] ?: "card_or_passport"
            if (idType !in listOf("card", "passport") || (allowed != "card_or_passport" && allowed != idType))
                throw ApiError(400, "This ID type can't be used here.", "invalid_id_type")
            val selfie = payload["selfie_match"] == true
            val liveness = payload["liveness_check"] == true
            s.photoID = mutableMapOf("id" to s.id, "id_collection_type" to idType, "front_status" to 1,
                "back_status" to if (idType == "card") 1 else 0, "selfie_status" to if (selfie) 1 else 0,
                "liveness_status" to if (liveness) 1 else 0, "status" to 1,
                "back_format" to if (idType == "card") "pdf417" else "unknown", "skip_scanner" to false,
                "liveness_challenge" to if (liveness) "Turn your head slowly to the left" else null,
                "selfie_consent" to if (selfie || liveness) "required" else "not_required",
                "resolutions" to payload["resolutions"])
            return s.photoID!!
        }
        val state = s.photoID ?: throw ApiError(409, "Photo ID has not been started.", "photo_id_not_started")
        if (route == "/consent") {
            s.consent = body["consent"] == "true"
            if (s.consent != true) throw ApiError(403, "Biometric consent is needed to go on.", "consent_refused")
            state["selfie_consent"] = "given"
            return state
        }
        val name = route.removePrefix("/")
        if (name !in listOf("front", "back", "selfie", "liveness")) throw ApiError(404, "No such route.", "not_found")
        if (state["${name}_status"] != 1) throw ApiError(409, "No $name photo is awaited.", "unexpected_photo")
        if (name in listOf("selfie", "liveness") && state["selfie_consent"] != "given")
            throw ApiError(403, "Biometric consent is needed first.", "consent_missing")
        val keys = if (name in listOf("front", "back")) listOf("image", "scaled") else listOf("image")
        keys.forEach { s.photos["$name.$it"] = image(body, it) }
        if (name == "back") {
            body["barcode"]?.let { s.photos["back.barcode"] = image(body, "barcode") }
            (body["payload"] as? String)?.let { s.barcodePayloads += it }
        }
        state["${name}_status"] = 2
        if (listOf("front", "back", "selfie", "liveness").none { state["${it}_status"] == 1 }) {
            state["status"] = 2
            return state + advance(s).filterKeys { it == "next" }
        }
        return state
    }

    private fun directive(s: Session) = mapOf("directive" to s.steps[s.index], "id" to s.directiveId, "parent_id" to s.parentId)

    /** Checks each output the current directive declares, keeps them, and answers the next directive. */
    private fun submit(s: Session, body: Json): Json {
        @Suppress("UNCHECKED_CAST")
        val values = body["outputs"] as? Json ?: throw ApiError(400, "No outputs were sent.", "missing_outputs")
        @Suppress("UNCHECKED_CAST")
        for (output in s.steps[s.index]["outputs"] as? List<Json> ?: emptyList()) {
            val name = output["name"] as String
            val constraints = output["constraints"] as? List<*> ?: emptyList<Any>()
            val value = values[name]
            when (output["type"]) {
                "image" -> s.photos[name] = image((value as? Json) ?: throw missing(name), "image")
                "string" -> {
                    if ("not_empty" in constraints) requireText(values, name)
                    if (value != null && constraints.any { it == "formatted_date" || it == "past_date" || it == "sane_date" }) {
                        val d = date(values, name)
                        if ("past_date" in constraints && !d.isBefore(LocalDate.now()) || "sane_date" in constraints && d.year < 1900)
                            throw ApiError(400, "$name is not a plausible date.", "invalid_date")
                    }
                    s.outputs[name] = value
                }
                else -> s.outputs[name] = value
            }
        }
        if (s.index + 1 >= s.steps.size) throw ApiError(409, "The flow has no further directive.", "flow_finished")
        s.parentId = s.directiveId
        s.index++
        return directive(s)
    }

    /** Moves to the directive named by [resource] (the current one when there is none). */
    private fun fetch(s: Session, resource: String?): Json {
        if (resource != null) {
            val i = s.steps.indexOfFirst { it["resource"] == resource }
            if (i < 0) throw ApiError(404, "No directive named $resource.", "unknown_resource")
            s.parentId = s.directiveId
            s.index = i
        }
        return directive(s)
    }

    private fun missing(name: String) = ApiError(400, "$name is required.", "missing_$name")

    private fun requireText(body: Json, name: String): String =
        (body[name] as? String)?.takeIf { it.isNotBlank() } ?: throw missing(name)

    /** A date as "yyyy-MM-dd", or as the v0 details send it, "yyyy-MM-ddT00:00:00Z". */
    private fun date(body: Json, name: String): LocalDate = requireText(body, name).let {
        runCatching { LocalDate.parse(it.removeSuffix("T00:00:00Z")) }.getOrNull()
            ?: throw ApiError(400, "$name is not a date of the form yyyy-MM-dd.", "invalid_date")
    }

    /** A base64 photo that must decode as an image. */
    private fun image(body: Json, name: String): ByteArray {
        val bytes = runCatching { Base64.getDecoder().decode(requireText(body, name)) }.getOrNull()
        if (bytes == null || runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() == null)
            throw ApiError(400, "The $name photo can't be read as an image.", "unreadable_photo")
        return bytes
    }
}

/** Starts the replacement on 127.0.0.1: arguments [port (0: any free port)] [folder of the flow files]. */
fun main(args: Array<String>) {
    val server = BrataviaServer(args.getOrNull(0)?.toInt() ?: 0, File(args.getOrNull(1) ?: "stubs/bratavia-server")).start()
    println("Bratavia server replacement listening on ${server.baseURL}")
    Thread.currentThread().join()
}
