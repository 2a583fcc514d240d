package com.bratavia.berbixverify.fragments

internal class CameraFragmentSamJavaLangRunnableClosure0(private val function: () -> Any) : Runnable {
    override fun run() {
        function()
    }
}
