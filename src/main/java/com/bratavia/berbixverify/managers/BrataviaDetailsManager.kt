/*
 * Turns detail form submissions into API calls and forwards form events to the manager handler.
 * start pushes any prefilled values from the details payload to the delegate, so the delegate has
 * to be set before start is called. submitDetails sends both dates as day strings with a fixed
 * time part.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaAPI
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.datatypes.responses.BrataviaDetailsNextPayload
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.util.AtomicLock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class BrataviaDetailsManager(private val api: BrataviaAPI,
                                    private val handler: BrataviaManagerHandler,
                                    private val detailsPayload: BrataviaDetailsNextPayload?
) : BrataviaDetailsHandler {
    /**
     * Receives the initial values and any submission error. While it is null, both are dropped.
     */
    var delegate: BrataviaDetailsDelegate? = null

    private val lock = AtomicLock()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun start() {
        // With a null payload, every value passed here is null.
        delegate?.setInitialDetails(detailsPayload?.givenName,
            detailsPayload?.middleName,
            detailsPayload?.familyName,
            detailsPayload?.dateOfBirth,
            detailsPayload?.expiryDate)
    }

    override fun submitDetails(
        givenName: String,
        middleName: String,
        familyName: String,
        dateOfBirth: Date,
        expiryDate: Date
    ) {
        // One submission at a time: repeat calls are dropped while one is in flight. The lock is
        // released on error so the user can submit again.
        if (!lock.lock()) return

        api.submitDetail(givenName,
            middleName,
            familyName,
            formatDate(dateOfBirth),
            formatDate(expiryDate)) {
            lock.unlock()
            delegate?.renderError(it)
        }
    }

    override fun logEvent(event: BrataviaEventType, context: String?) {
        handler.logEvent(event, context)
    }

    /**
     * The day is formatted in the device's default time zone and then given a fixed T00:00:00Z
     * suffix, giving yyyy-MM-dd followed by T00:00:00Z.
     */
    private fun formatDate(d: Date): String {
        return "${dateFormat.format(d)}T00:00:00Z"
    }

    override fun openTerms() {
        handler.openTerms()
    }

    override fun userExit() {
        // userExit maps to the handler's exit.
        handler.exit()
    }

    override fun handleError(error: BrataviaError) {
        handler.handleError(error)
    }
}
