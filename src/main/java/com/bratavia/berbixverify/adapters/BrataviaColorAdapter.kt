/*
 * Converts colors between Int and hex strings for fields marked with BrataviaColor. Reading
 * expands four-character shorthand by doubling each digit, so "#abc" becomes "#aabbcc". A string
 * that cannot be parsed is logged as an error and read as null.
 */
package com.bratavia.berbixverify.adapters

import android.graphics.Color
import android.util.Log
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class BrataviaColorAdapter {

    @ToJson
    fun toJson(@BrataviaColor rgb: Int?): String = "#%06x".format(rgb)

    @BrataviaColor
    @FromJson
    fun fromJson(rgb: String): Int? {
        return try {
            rgb.takeIf { rgb.length == 4 }?.let {
                Color.parseColor("#${rgb[1]}${rgb[1]}${rgb[2]}${rgb[2]}${rgb[3]}${rgb[3]}")
            } ?: Color.parseColor(rgb)
        } catch (e: Exception) {
            Log.e("BrataviaColorAdapter", "Invalid Color Returned", e)
            null
        }
    }
}
