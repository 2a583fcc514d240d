package com.bratavia.berbixverify.managers

/** Calls from the barcode scan UI back to its manager. */
internal interface BrataviaScanHandler : BrataviaCommonHandler {
    fun submitScan(payload: String)

    fun fallback()
}
