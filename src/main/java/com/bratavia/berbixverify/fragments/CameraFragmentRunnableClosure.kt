/*
 * Adapts a Kotlin function to Runnable and discards whatever the function returns.
 */
package com.bratavia.berbixverify.fragments

internal class CameraFragmentRunnableClosure(private val function: () -> Any) : Runnable {
    override fun run() {
        function()
    }
}
