/*
 * UI-side calls the photo ID flow drives: showing errors, setting the step list, and asking for
 * each capture with the given resolutions. collectLiveness also takes an optional prompt, and
 * collectPDF417 an optional timeout.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.datatypes.responses.BrataviaResolutions
import com.bratavia.berbixverify.exceptions.BrataviaError

internal interface BrataviaPhotoIDDelegate {
    fun renderError(error: BrataviaError)

    fun setPhotoIDSteps(steps: List<PhotoIDStep>)

    fun choosePhotoIDType()

    fun collectBiometricConsent()

    fun collectIDCardFront(resolutions: BrataviaResolutions)

    fun collectIDCardBack(resolutions: BrataviaResolutions)

    fun collectPassport(resolutions: BrataviaResolutions)

    fun collectLiveness(resolutions: BrataviaResolutions, prompt: String?)

    fun collectPDF417(resolutions: BrataviaResolutions, timeout: Int?)

    fun collectSelfie(resolutions: BrataviaResolutions)

    fun uploadFinished()
}
