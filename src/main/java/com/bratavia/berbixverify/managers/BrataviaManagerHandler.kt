/*
 * Calls the managers forward to: event logging with optional context, exit, opening terms and
 * error handling.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.exceptions.BrataviaError

internal interface BrataviaManagerHandler {
    fun logEvent(
        event: BrataviaEventType,
        context: String? = null
    )

    fun exit()

    fun openTerms()

    fun handleError(error: BrataviaError)
}
