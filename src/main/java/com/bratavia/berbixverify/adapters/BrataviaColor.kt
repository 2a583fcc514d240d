/*
 * Moshi qualifier marking Int color fields handled by BrataviaColorAdapter.
 */
package com.bratavia.berbixverify.adapters

import com.squareup.moshi.JsonQualifier

@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class BrataviaColor
