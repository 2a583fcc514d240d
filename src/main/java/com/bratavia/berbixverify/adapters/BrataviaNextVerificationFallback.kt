/*
 * Marker annotation kept at runtime; unlike the other markers here, it is not declared a Moshi
 * JsonQualifier.
 */
package com.bratavia.berbixverify.adapters

@Retention(AnnotationRetention.RUNTIME)
annotation class BrataviaNextVerificationFallback
