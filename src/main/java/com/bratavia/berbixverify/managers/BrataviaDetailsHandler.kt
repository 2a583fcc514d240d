package com.bratavia.berbixverify.managers

import java.util.Date

/** Calls from the details form back to its manager. */
internal interface BrataviaDetailsHandler : BrataviaCommonHandler {
    fun submitDetails(givenName: String, middleName: String, familyName: String, dateOfBirth: Date, expiryDate: Date)
}
