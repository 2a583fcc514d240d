/*
 * Builds a configuration from a builder twice, once after setting only the token and locale and
 * once after adding the base URL and debug. The first result is checked after the second build,
 * which proves later setters don't change a configuration already built; unset fields stay null
 * and false.
 */
package com.bratavia.berbixverify

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class BrataviaConfigurationBuilderTest {
    @Test
    fun buildsTheConfigurationFromWhatWasSetAndLeavesTheRestUnset() {
        val builder = BrataviaConfigurationBuilder().setClientToken("token-1").setLocale(Locale.FRANCE)
        val first = builder.build()
        val second = builder.setBaseURL("http://127.0.0.1:9/").setDebug(true).build()

        assertEquals(BrataviaConfiguration(null, "token-1", Locale.FRANCE, false), first)
        assertEquals(BrataviaConfiguration("http://127.0.0.1:9/", "token-1", Locale.FRANCE, true), second)
    }
}
