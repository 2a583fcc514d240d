/*
 * Fills and reads five text fields through one list of view ids, whose order ties the prefill, the
 * date checks and the submitDetails arguments together. Calls from the flow go through onView, so
 * they wait for the view. submit checks both dates, disables the button and hands the values to
 * the activity's details handler, and renderError re-enables it when the server rejects them.
 */
package com.bratavia.berbixverify.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.managers.BrataviaDetailsDelegate
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The details step: a form with the names and the two dates, prefilled from the flow. Both dates
 * (YYYY-MM-DD) must be valid before anything is sent.
 */
class DetailsFragment : BrataviaFragment(), BrataviaDetailsDelegate {
    /**
     * Order matters: indexes 0 to 4 are given, middle and family name, then date of birth and
     * expiry date, as setInitialDetails and submit use them.
     */
    private val fields = intArrayOf(R.id.details_given_name, R.id.details_middle_name,
        R.id.details_family_name, R.id.details_date_of_birth, R.id.details_expiry_date)
    /**
     * Parallel to the two date checks in submit: index 0 is the birth date and index 1 the expiry
     * date.
     */
    private val dateLabels = intArrayOf(R.string.bratavia_date_of_birth, R.string.bratavia_expiry_date)
    /**
     * Not lenient, so a day past the end of its month is rejected instead of rolling into the next
     * month.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }

    private val handler get() = (activity as? BrataviaActivity)?.brataviaDetailsHandler

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bratavia_details_fragment, container, false)

    /**
     * The listener is set before super runs the queued calls, so the form is ready when they fill
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.details_submit).setOnClickListener { submit(view) }
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * A null value leaves its field as it is.
     */
    override fun setInitialDetails(givenName: String?, middleName: String?, familyName: String?,
                                   dateOfBirth: Date?, expiryDate: Date?) = onView { v ->
        listOf(givenName, middleName, familyName, dateOfBirth?.let { dateFormat.format(it) },
            expiryDate?.let { dateFormat.format(it) }).forEachIndexed { i, value ->
            if (value != null) v.findViewById<EditText>(fields[i]).setText(value)
        }
    }

    override fun renderError(error: BrataviaError) = onView { v ->
        showError(v, errorText(error))
        // Re-enabled here because submit disables it while the request is pending.
        v.findViewById<View>(R.id.details_submit).isEnabled = true
    }

    private fun submit(v: View) {
        val values = fields.map { v.findViewById<EditText>(it).text.toString().trim() }
        val birth = parseDate(values[3])
        val expiry = parseDate(values[4])
        // A valid birth date with an empty expiry date gives [false, true], so the message names
        // only the expiry date label.
        val wrong = listOf(birth == null, expiry == null)
        if (wrong.any { it }) {
            showError(v, getString(R.string.bratavia_details_missing,
                dateLabels.filterIndexed { i, _ -> wrong[i] }.joinToString(", ") { getString(it) }))
            return
        }
        v.findViewById<View>(R.id.details_error).visibility = View.GONE
        v.findViewById<View>(R.id.details_submit).isEnabled = false
        handler?.submitDetails(values[0], values[1], values[2], birth!!, expiry!!)
    }

    /** The whole text must be one date, else null. */
    private fun parseDate(text: String): Date? {
        val position = ParsePosition(0)
        // parse stops at the first character that does not fit, so trailing text leaves the index
        // short of the length and gives null.
        return dateFormat.parse(text, position)?.takeIf { position.index == text.length }
    }

    private fun showError(v: View, text: String) {
        v.findViewById<TextView>(R.id.details_error).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }
}
