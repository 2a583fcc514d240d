package com.bratavia.berbixverify.exceptions

/** A request that got an answer which is neither a success nor a readable structured error. */
object APIRequestFailedError : BrataviaError()
