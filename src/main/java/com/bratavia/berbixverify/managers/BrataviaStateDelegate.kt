/*
 * Receives flow transitions: the next step's payload, or a V1 launch with its directive response
 * and theme, plus event logging with or without context.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.datatypes.responses.BrataviaNextPayload

internal interface BrataviaStateDelegate {
    fun nextStep(response: BrataviaNextPayload)

    fun launchV1(response: DirectiveResponse, theme: V1Theme)

    fun logEvent(event: BrataviaEventType)

    fun logEvent(event: BrataviaEventType, context: String?)
}
