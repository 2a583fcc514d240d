package com.bratavia.berbixverify.fragments

/**
 * Wraps a function so it can be used as a [Runnable].
 */
internal class V1CaptureFragmentRunnableClosure(
    private val function: () -> Unit
) : Runnable {
    override fun run() {
        function()
    }
}
