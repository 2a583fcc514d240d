/*
 * Singleton error; its stack trace is captured once, at first access.
 */
package com.bratavia.berbixverify.exceptions

object CameraStartError : BrataviaError()
