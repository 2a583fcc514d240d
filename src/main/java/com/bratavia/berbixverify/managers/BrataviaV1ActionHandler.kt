/*
 * Declares the callbacks the V1 screens use. Clicks, optionally with an alternate target, capture
 * timeouts and completed captures each name the Action to follow.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.CapturedPhotos

/** Calls from the V1 screens and the capture fragment back to the V1 flow. */
internal interface BrataviaV1ActionHandler {
    fun handleOnClick(target: Action?, showLoadingScreen: Boolean, params: Map<String, Any>)

    fun handleCaptureTimeout(target: Action?)

    fun handleOnClickWithAlternateTarget(target: Action?, alternateTarget: Action?, showLoadingScreen: Boolean, params: Map<String, Any>)

    fun handlePhotoCaptureComplete(target: Action?, capturedPhotos: CapturedPhotos?)

    fun logEvent(event: BrataviaEventType, context: String? = null)

    fun handleAlternateTarget()
}
