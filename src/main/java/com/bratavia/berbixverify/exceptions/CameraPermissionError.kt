/*
 * Stateless singleton error, so it is matched by identity, never by fields.
 */
package com.bratavia.berbixverify.exceptions

object CameraPermissionError : BrataviaError()
