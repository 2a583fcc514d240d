/*
 * Fieldless singleton error, so every throw reuses the same instance.
 */
package com.bratavia.berbixverify.exceptions

object CameraStateError : BrataviaError()
