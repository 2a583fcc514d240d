/*
 * Wraps any Throwable as a BrataviaError, held only in the error property.
 */
package com.bratavia.berbixverify.exceptions

data class APITransportError(val error: Throwable) : BrataviaError()
