/*
 * Sealed root of these errors, so a `when` over its subclasses can be exhaustive.
 */
package com.bratavia.berbixverify.exceptions

sealed class BrataviaError : Exception()
