package com.bratavia.berbixverify.managers

import com.bratavia.berbixverify.exceptions.BrataviaError
import java.util.Date

/** UI side of the details step: the form is seeded with what the flow already knows. */
internal interface BrataviaDetailsDelegate {
    fun setInitialDetails(givenName: String?, middleName: String?, familyName: String?, dateOfBirth: Date?, expiryDate: Date?)

    fun renderError(error: BrataviaError)
}
