/*
 * Actions the photo ID UI sends back: ID type choice, biometric consent, barcode timeout, and file
 * submissions for each side, selfie and liveness. The file submissions can throw IOException.
 */
package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.types.BrataviaIDType
import java.io.File
import java.io.IOException

internal interface BrataviaPhotoIDHandler: BrataviaCommonHandler {
    fun barcodeTimeout()

    fun selectIDType(idType: BrataviaIDType)

    @Throws(IOException::class)
    fun submitFront(photo: File, scaled: File)

    @Throws(IOException::class)
    fun submitBack(photo: File, scaled: File, barcode: File, payload: String)

    @Throws(IOException::class)
    fun submitSelfie(photo: File)

    fun submitBiometricConsent(consent: Boolean)

    @Throws(IOException::class)
    fun submitLiveness(photo: File)
}
