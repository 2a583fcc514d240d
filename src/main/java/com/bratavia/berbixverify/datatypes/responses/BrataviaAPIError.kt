/*
 * Declares a sealed base class that carries no members of its own.
 */
package com.bratavia.berbixverify.datatypes.responses

sealed class BrataviaAPIError
