/*
 * Calls shared by the screen handlers here: event logging with optional context, opening terms,
 * user exit and error handling.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.exceptions.BrataviaError

internal interface BrataviaCommonHandler {
    fun logEvent(
        event: BrataviaEventType,
        context: String? = null
    )

    fun openTerms()

    fun userExit()

    fun handleError(error: BrataviaError)
}
