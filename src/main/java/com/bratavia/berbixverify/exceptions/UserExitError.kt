/*
 * Singleton error with no data, so callers match it with `is` or `==`.
 */
package com.bratavia.berbixverify.exceptions

object UserExitError : BrataviaError()
