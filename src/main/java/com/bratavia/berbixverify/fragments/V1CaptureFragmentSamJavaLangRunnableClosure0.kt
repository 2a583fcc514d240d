package com.bratavia.berbixverify.fragments

/**
 * Wraps a function so it can be used as a [Runnable].
 */
internal class V1CaptureFragmentSamJavaLangRunnableClosure0(
    private val function: () -> Unit
) : Runnable {
    override fun run() {
        function()
    }
}
