/*
 * Converts image sources for fields marked with BrataviaImageSource. Writing uses toString;
 * reading splits on colons and builds ImageSource from the first two parts, giving null when there
 * is no colon.
 */
package com.bratavia.berbixverify.adapters

import com.bratavia.berbixverify.datatypes.ImageSource
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class BrataviaImageSourceAdapter {

    @ToJson
    fun toJson(@BrataviaImageSource imageSource: ImageSource?): String? = imageSource?.toString()

    @BrataviaImageSource
    @FromJson
    fun fromJson(imageSourceString: String?): ImageSource? = imageSourceString?.let {
        val imageSourceList = imageSourceString.split(":")
        if (imageSourceList.size > 1) ImageSource(imageSourceList[0], imageSourceList[1]) else null
    }
}
