/*
 * A non-blocking flag: lock() returns true only for the caller that flips it from unlocked, and
 * unlock() clears it for anyone.
 */
package com.bratavia.berbixverify.util

import java.util.concurrent.atomic.AtomicBoolean

internal class AtomicLock {
    private val lock = AtomicBoolean()

    fun lock() = lock.compareAndSet(false, true)

    val isLocked: Boolean
        get() = lock.get()

    fun unlock() {
        lock.set(false)
    }
}
