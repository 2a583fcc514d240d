package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.exceptions.BrataviaError

/** UI side of the barcode scan step. */
internal interface BrataviaScanDelegate {
    fun renderError(error: BrataviaError)
}
