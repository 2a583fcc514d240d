/*
 * Converts dates to and from yyyy-MM-dd strings for fields marked with BrataviaDate, using one
 * top-level US-locale formatter. A string starting with year 0001 reads as null, and unparseable
 * text throws ParseException.
 */
package com.bratavia.berbixverify.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

class BrataviaDateAdapter {

    @ToJson
    fun toJson(@BrataviaDate date: Date?): String? = date?.let { dateFormat.format(it) }

    @BrataviaDate
    @FromJson
    @Throws(ParseException::class)
    fun fromJson(dateString: String): Date? =
        if (dateString.startsWith("0001")) null
        else dateFormat.parse(dateString)
}
