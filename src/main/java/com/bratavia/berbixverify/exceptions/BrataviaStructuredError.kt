/*
 * Internal error wrapping a structured API error value, visible only inside this module.
 */
package com.bratavia.berbixverify.exceptions

import com.bratavia.berbixverify.datatypes.responses.BrataviaStructuredAPIError

internal data class BrataviaStructuredError(val error: BrataviaStructuredAPIError) : BrataviaError()
