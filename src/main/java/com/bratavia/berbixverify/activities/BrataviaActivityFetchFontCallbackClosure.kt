/*
 * Bridges a FontsContractCompat font request to a Kotlin callback: a retrieved typeface goes to
 * the stored function, while a failed request only logs a warning naming the font and reason code.
 */
package com.bratavia.berbixverify.activities

import android.graphics.Typeface
import android.util.Log
import androidx.core.provider.FontsContractCompat

class BrataviaActivityFetchFontCallbackClosure internal constructor(
    private val function: (Typeface) -> Unit,
    private val font: String
) : FontsContractCompat.FontRequestCallback() {

    override fun onTypefaceRetrieved(typeface: Typeface) {
        function(typeface)
    }

    override fun onTypefaceRequestFailed(reason: Int) {
        Log.w("FontDownloading", "Unable to download font $font with reason: $reason")
    }
}
