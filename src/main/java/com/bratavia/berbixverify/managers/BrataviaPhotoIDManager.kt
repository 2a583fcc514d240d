package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.BrataviaAPI
import com.bratavia.berbixverify.BrataviaEventType
import com.bratavia.berbixverify.BrataviaUploadEventType
import com.bratavia.berbixverify.datatypes.responses.BrataviaPhotoIDNextPayload
import com.bratavia.berbixverify.datatypes.responses.BrataviaPhotoIDResponse
import com.bratavia.berbixverify.datatypes.responses.BrataviaResolutions
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.UnexpectedStateError
import com.bratavia.berbixverify.types.BrataviaBackType
import com.bratavia.berbixverify.types.BrataviaIDType
import com.bratavia.berbixverify.util.AtomicLock
import java.io.File

/**
 * Runs the photo ID step. It starts photo ID with the ID type, then asks the delegate for whatever
 * each response still awaits (consent, front or passport, back or its barcode, selfie, liveness)
 * and uploads it, until a response carries the flow's next step.
 */
internal class BrataviaPhotoIDManager(private val api: BrataviaAPI,
                                      private val handler: BrataviaManagerHandler,
                                      private val payload: BrataviaPhotoIDNextPayload?
) : BrataviaPhotoIDHandler {
    companion object {
        /** Status of a photo in a BrataviaPhotoIDResponse: not part of this check, awaited, received. */
        const val STATUS_NOT_REQUIRED = 0
        const val STATUS_AWAITED = 1
        const val CONSENT_REQUIRED = "required"
    }

    var delegate: BrataviaPhotoIDDelegate? = null

    // One request at a time, as in the sibling managers; released when the answer arrives.
    private val lock = AtomicLock()
    private var resolutions = payload?.resolutions ?: BrataviaResolutions(null, null, null)
    private var steps: List<PhotoIDStep>? = null

    fun start() {
        val idType = payload?.idTypes ?: BrataviaIDType.BOTH
        setSteps(idType == BrataviaIDType.PASSPORT, payload?.selfieMatch == true, payload?.livenessCheck == true)
        if (idType == BrataviaIDType.BOTH) delegate?.choosePhotoIDType() else selectIDType(idType)
    }

    override fun selectIDType(idType: BrataviaIDType) = send { api.startPhotoID(idType, ::proceed, it) }

    override fun submitBiometricConsent(consent: Boolean) = send { api.submitConsent(consent, ::proceed, it) }

    override fun submitFront(photo: File, scaled: File) =
        upload(BrataviaUploadEventType.UPLOAD_PHOTO_ID_FRONT, mapOf("image" to photo, "scaled" to scaled), null)

    /** After a barcode timeout the barcode file may be missing or empty and the payload blank: both are left out. */
    override fun submitBack(photo: File, scaled: File, barcode: File, payload: String) =
        upload(BrataviaUploadEventType.UPLOAD_PHOTO_ID_BACK,
            mapOf("image" to photo, "scaled" to scaled, "barcode" to barcode.takeIf { it.length() > 0 }),
            payload.ifBlank { null })

    override fun submitSelfie(photo: File) = upload(BrataviaUploadEventType.UPLOAD_PHOTO_ID_SELFIE, mapOf("image" to photo), null)

    override fun submitLiveness(photo: File) = upload(BrataviaUploadEventType.UPLOAD_PHOTO_ID_LIVENESS, mapOf("image" to photo), null)

    override fun barcodeTimeout() {
        handler.logEvent(BrataviaEventType.BARCODE_SCAN_FALLBACK, "timeout")
        delegate?.collectIDCardBack(resolutions)
    }

    /** Reads the files here, so an unreadable one throws IOException to the caller before anything is sent. */
    private fun upload(step: BrataviaUploadEventType, files: Map<String, File?>, barcodePayload: String?) {
        val images = files.mapNotNull { (key, file) -> file?.let { key to it.readBytes() } }.toMap()
        send { api.uploadPhotoID(step, images, barcodePayload, ::proceed, it) }
    }

    private fun send(request: ((BrataviaError) -> Unit) -> Unit) {
        if (!lock.lock()) return
        request {
            lock.unlock()
            delegate?.renderError(it)
        }
    }

    private fun proceed(response: BrataviaPhotoIDResponse) {
        lock.unlock()
        response.resolutions?.let { resolutions = it }
        val delegate = delegate ?: return
        setSteps(response.idCollectionType == BrataviaIDType.PASSPORT.type,
            response.selfieStatus != STATUS_NOT_REQUIRED, response.livenessStatus != STATUS_NOT_REQUIRED)
        when {
            // The API hands the next step to the flow right after this.
            response.next != null -> delegate.uploadFinished()
            response.selfieConsent == CONSENT_REQUIRED -> delegate.collectBiometricConsent()
            response.frontStatus == STATUS_AWAITED ->
                if (response.idCollectionType == BrataviaIDType.PASSPORT.type) delegate.collectPassport(resolutions)
                else delegate.collectIDCardFront(resolutions)
            response.backStatus == STATUS_AWAITED ->
                if (response.backFormat == BrataviaBackType.PDF417 && !response.skipScanner)
                    delegate.collectPDF417(resolutions, payload?.barcodeTimeout)
                else delegate.collectIDCardBack(resolutions)
            response.selfieStatus == STATUS_AWAITED -> delegate.collectSelfie(resolutions)
            response.livenessStatus == STATUS_AWAITED -> delegate.collectLiveness(resolutions, response.livenessChallenge)
            else -> handler.handleError(UnexpectedStateError("photo ID awaits nothing and has no next step"))
        }
    }

    private fun setSteps(passport: Boolean, selfie: Boolean, liveness: Boolean) {
        val steps = listOfNotNull(PhotoIDStep.FRONT, PhotoIDStep.BACK.takeIf { !passport },
            PhotoIDStep.SELFIE.takeIf { selfie }, PhotoIDStep.LIVENESS.takeIf { liveness })
        if (steps != this.steps) delegate?.setPhotoIDSteps(steps)
        this.steps = steps
    }

    override fun logEvent(event: BrataviaEventType, context: String?) {
        handler.logEvent(event, context)
    }

    override fun openTerms() {
        handler.openTerms()
    }

    override fun userExit() {
        handler.exit()
    }

    override fun handleError(error: BrataviaError) {
        handler.handleError(error)
    }
}
