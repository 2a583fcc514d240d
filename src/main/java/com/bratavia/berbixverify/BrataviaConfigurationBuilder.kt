package com.bratavia.berbixverify

import java.util.Locale

/**
 * Setters return this so calls can be chained. Unset fields reach the configuration as null, and
 * debug as false; build() performs no validation.
 */
class BrataviaConfigurationBuilder {

    private var baseURL: String? = null
    private var clientToken: String? = null
    private var locale: Locale? = null
    private var debug = false

    /**
     * Sets the base URL.
     */
    fun setBaseURL(baseURL: String): BrataviaConfigurationBuilder {
        this.baseURL = baseURL
        return this
    }

    /**
     * Sets the client token.
     */
    fun setClientToken(clientToken: String): BrataviaConfigurationBuilder {
        this.clientToken = clientToken
        return this
    }

    /**
     * Sets your app's [Locale].
     */
    fun setLocale(locale: Locale): BrataviaConfigurationBuilder {
        this.locale = locale
        return this
    }

    /**
     * Enables or disables debug mode.
     */
    fun setDebug(debug: Boolean): BrataviaConfigurationBuilder {
        this.debug = debug
        return this
    }

    /**
     * Constructs a [BrataviaConfiguration] from the set parameters.
     *
     */
    fun build(): BrataviaConfiguration {
        // Each call creates a separate configuration, so later setter calls never change one
        // already built.
        return BrataviaConfiguration(
            baseURL,
            clientToken,
            locale,
            debug)
    }
}
