package com.bratavia.berbixverify

/**
 * Codes must stay unique, since lookups return the first constant whose code matches.
 */
enum class BrataviaResultStatus(val resultStatus: Int) {

    /**
     * The flow encountered an unknown error.
     */
    UNKNOWN_ERROR(0),

    /**
     * Sent when the flow completed successfully.
     */
    SUCCESS(1),

    /**
     * Sent when the flow ends in an error state.
     */
    ERROR(2),

    /**
     * Sent when Camera permissions were not given by the user.
     */
    NO_CAMERA_PERMISSIONS(3),

    /**
     * Sent when user has chosen to exit the flow at some point
     */
    USER_EXIT(4),

    /**
     * Sent when the camera could not be launched.
     */
    UNABLE_TO_LAUNCH_CAMERA(5),

    /**
     * Sent when the flow has sent back an unexpected result status code
     */
    UNEXPECTED_RESULT_STATUS(-1);

    companion object {
        @JvmStatic
        fun getStatus(status: Int): BrataviaResultStatus {
            for (value in BrataviaResultStatus.values()) {
                if (value.resultStatus == status) {
                    return value
                }
            }
            return UNEXPECTED_RESULT_STATUS
        }

        @JvmStatic
        fun handleResult(status: Int, listener: BrataviaResultListener) {
            val result = values().firstOrNull { it.resultStatus == status }
            when (result) {
                SUCCESS -> listener.onComplete()
                else -> listener.onFailure(result ?: UNEXPECTED_RESULT_STATUS)
            }
        }
    }

    interface BrataviaResultListener {
        fun onComplete()
        fun onFailure(status: BrataviaResultStatus)
    }
}
