package com.bratavia.berbixverify.exceptions

import com.bratavia.berbixverify.datatypes.responses.BrataviaStructuredAPIError

data class BrataviaStructuredError(val error: BrataviaStructuredAPIError) : BrataviaError()
