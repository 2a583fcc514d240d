/*
 * Owns the API and event logger for the flow and routes its steps. A new flow only creates a
 * session. A resumed flow restores the auth header and then reopens the saved V1 directive or the
 * saved v0 step, or starts over. v0 steps go through nextStep, which builds the matching step
 * manager with this as its handler and the presenter's screen as its delegate. Exits and errors
 * all end in presenter.handleFatalError.
 */
package com.bratavia.berbixverify.managers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bratavia.berbixverify.BrataviaAPI
import com.bratavia.berbixverify.BrataviaConfiguration
import com.bratavia.berbixverify.BrataviaEventLogger
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextVerificationDetailsPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextVerificationPhotoIDPayload
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.UnexpectedStateError
import com.bratavia.berbixverify.exceptions.UserExitError
import com.bratavia.berbixverify.types.BrataviaNextType
import com.bratavia.berbixverify.types.BrataviaVerificationType

/**
 * Runs the flow for the activity: creates the session, launches V1 or the v0 step managers, and is
 * the handler they report to.
 */
internal class BrataviaStateManager(
    private val context: Context,
    private val presenter: BrataviaUIPresenter,
    config: BrataviaConfiguration
) : BrataviaManagerHandler, BrataviaStateDelegate {
    private val api = BrataviaAPI(config, this)
    private val eventLogger = BrataviaEventLogger(api)

    /** The v0 step shown now, saved with the activity's state. */
    var v0NextResponse: BrataviaNextPayload? = null
        private set

    /**
     * Read from the API so it can be saved; resumeFlow puts it back before any request.
     */
    val authHeader: String? get() = api.authHeader

    fun startFlow() {
        api.createSession { presenter.handleFatalError(it) }
    }

    fun resumeFlow(directive: DirectiveResponse?, theme: V1Theme?, v0Response: BrataviaNextPayload?, authHeader: String?) {
        api.authHeader = authHeader
        // A saved V1 directive wins over a saved v0 step; with neither, a new session is created.
        when {
            directive != null -> V1Manager(api, presenter, directive, theme, eventLogger).let {
                // Fonts are loaded with the same V1 manager the screens will use.
                presenter.loadFonts(directive, it)
                presenter.resumeV1(directive, it)
            }
            v0Response != null -> nextStep(v0Response)
            else -> startFlow()
        }
    }

    override fun launchV1(response: DirectiveResponse, theme: V1Theme) {
        val v1Manager = V1Manager(api, presenter, response, theme, eventLogger)
        presenter.loadFonts(response, v1Manager)
        presenter.startV1(response, v1Manager)
    }

    override fun nextStep(response: BrataviaNextPayload) {
        // Stored before dispatch, so even a step that ends in an error is the one saved and
        // replayed on resume.
        v0NextResponse = response
        val payload = response.verification
        // Logs the verification type when there is one, else the next type.
        logEvent(BrataviaEventType.NEXT_VERIFICATION, payload?.type?.type ?: response.type.type)
        when {
            response.type == BrataviaNextType.DONE -> presenter.flowCompleted()
            response.type != BrataviaNextType.VERIFICATION ->
                handleError(UnexpectedStateError("no screen for step ${response.type.type}"))
            payload is BrataviaNextVerificationPhotoIDPayload ->
                BrataviaPhotoIDManager(api, this, payload.photoID).apply { delegate = presenter.presentPhotoID(this); start() }
            payload is BrataviaNextVerificationDetailsPayload ->
                BrataviaDetailsManager(api, this, payload.details).apply { delegate = presenter.presentDetails(this); start() }
            // The scan manager has no start call; it only gets its delegate.
            payload?.type == BrataviaVerificationType.IDSCAN ->
                BrataviaScanManager(api, this).apply { delegate = presenter.presentScan(this) }
            else -> handleError(UnexpectedStateError("no screen for verification ${payload?.type?.type}"))
        }
    }

    override fun logEvent(event: BrataviaEventType) {
        eventLogger.logEvent(event)
    }

    override fun logEvent(event: BrataviaEventType, context: String?) {
        eventLogger.logEvent(event, context)
    }

    /** Ends the flow as the user's exit; the presenter's userExitFlow would call back here. */
    override fun exit() {
        eventLogger.logEvent(BrataviaEventType.USER_EXIT)
        // The logger is flushed before the flow ends, so the exit event is not left queued.
        eventLogger.flush()
        presenter.handleFatalError(UserExitError)
    }

    override fun openTerms() {
        presenter.openTerms(Intent(Intent.ACTION_VIEW, Uri.parse(api.termsURL)))
    }

    override fun handleError(error: BrataviaError) {
        // Every error reported here ends the flow.
        presenter.handleFatalError(error)
    }
}
