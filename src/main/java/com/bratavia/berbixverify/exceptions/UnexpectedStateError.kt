/*
 * Error carrying a reason string as a field, not as the exception message.
 */
package com.bratavia.berbixverify.exceptions

data class UnexpectedStateError(val reason: String) : BrataviaError()
