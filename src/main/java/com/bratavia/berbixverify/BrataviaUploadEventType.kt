/*
 * Groups, for each tracked step of the flow, the three BrataviaEventType values for its request,
 * success and failure. Each constant here points to the three entries that share its own name
 * prefix, so adding a step means adding those three event types first.
 */
package com.bratavia.berbixverify

/**
 * BrataviaEventLogger drops any type it has already logged, so each of these events is recorded at
 * most once per logger, and repeating a step logs no second request, success or failure.
 */
internal enum class BrataviaUploadEventType(
    val request: BrataviaEventType,
    val success: BrataviaEventType,
    val failure: BrataviaEventType
) {
    UPLOAD_PHOTO_ID_FRONT(
        BrataviaEventType.UPLOAD_PHOTO_ID_FRONT_REQUEST,
        BrataviaEventType.UPLOAD_PHOTO_ID_FRONT_SUCCESS,
        BrataviaEventType.UPLOAD_PHOTO_ID_FRONT_FAILURE
    ),
    UPLOAD_PHOTO_ID_BACK(
        BrataviaEventType.UPLOAD_PHOTO_ID_BACK_REQUEST,
        BrataviaEventType.UPLOAD_PHOTO_ID_BACK_SUCCESS,
        BrataviaEventType.UPLOAD_PHOTO_ID_BACK_FAILURE),
    UPLOAD_PHOTO_ID_SELFIE(
        BrataviaEventType.UPLOAD_PHOTO_ID_SELFIE_REQUEST,
        BrataviaEventType.UPLOAD_PHOTO_ID_SELFIE_SUCCESS,
        BrataviaEventType.UPLOAD_PHOTO_ID_SELFIE_FAILURE
    ),
    UPLOAD_PHOTO_ID_LIVENESS(
        BrataviaEventType.UPLOAD_PHOTO_ID_LIVENESS_REQUEST,
        BrataviaEventType.UPLOAD_PHOTO_ID_LIVENESS_SUCCESS,
        BrataviaEventType.UPLOAD_PHOTO_ID_LIVENESS_FAILURE
    ),
    SUBMIT_DETAILS_VERIFICATION(
        BrataviaEventType.SUBMIT_DETAILS_VERIFICATION_REQUEST,
        BrataviaEventType.SUBMIT_DETAILS_VERIFICATION_SUCCESS,
        BrataviaEventType.SUBMIT_DETAILS_VERIFICATION_FAILURE
    ),
    COMPLETE_BARCODE_SCAN(
        BrataviaEventType.COMPLETE_BARCODE_SCAN_REQUEST,
        BrataviaEventType.COMPLETE_BARCODE_SCAN_SUCCESS,
        BrataviaEventType.COMPLETE_BARCODE_SCAN_FAILURE
    ),
    CREATE_SESSION(
        BrataviaEventType.CREATE_SESSION_REQUEST,
        BrataviaEventType.CREATE_SESSION_SUCCESS,
        BrataviaEventType.CREATE_SESSION_FAILURE
    ),
    CHOOSE_PHOTO_ID_TYPE(
        BrataviaEventType.CHOOSE_PHOTO_ID_TYPE_REQUEST,
        BrataviaEventType.CHOOSE_PHOTO_ID_TYPE_SUCCESS,
        BrataviaEventType.CHOOSE_PHOTO_ID_TYPE_FAILURE
    );
}
