package com.bratavia.berbixverify

import java.io.Serializable
import java.util.Locale

/**
 * A BrataviaConfiguration represents a description of service configuration for the Bratavia services.
 * @property baseURL  The base URL for the API.
 * @property clientToken The client-specific access token.
 * @property locale A [Locale] representing the locale in which this client will be operating
 * (e.g., en_US, fr-CA, zh-HK).
 * @property isDebug Whether debug mode is enabled.
 */
data class BrataviaConfiguration(
    val baseURL: String?,
    val clientToken: String?,
    val locale: Locale?,
    val isDebug: Boolean
) : Serializable
