package com.bratavia.berbixverify.fragments

/** Delegate for starting camera per the results of a given permission check. */
interface CameraStarter {
    fun startCameraAfterPermissions()
}
