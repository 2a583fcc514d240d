/*
 * Buffers analytics events in memory and posts them in batches through BrataviaAPI.submitEvents,
 * once five are waiting, ten seconds after the latest one, or on flush. logEvent and sendEvents
 * share the buffer, offset counter and sending flag under the instance lock, and the timer thread
 * comes back in through sendEvents.
 */
package com.bratavia.berbixverify

import com.squareup.moshi.JsonClass
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

internal class BrataviaEventLogger(private val api: BrataviaAPI) {
    @JsonClass(generateAdapter = true)
    class BrataviaEvent(
        internal var type: String,
        internal var time: Long,
        internal var offset: Int,
        internal var context: String?
    )

    /**
     * Sequence number stamped on each accepted event, counting from 0 for the life of this logger.
     */
    private var offset: Int = 0
    private var buffer: MutableList<BrataviaEvent> = mutableListOf()
    private val sending = AtomicBoolean()
    private var timer: Timer? = Timer()
    /**
     * Types already accepted; a repeat returns early and changes neither the buffer, the offset
     * nor the timer.
     */
    private val logOnceEvents: MutableList<BrataviaEventType> = mutableListOf()

    @Synchronized
    fun logEvent(type: BrataviaEventType, context: String? = null) {

        if (logOnceEvents.contains(type)) {
            return // log once
        }

        logOnceEvents.add(type)
        buffer.add(BrataviaEvent(
            type.name,
            System.currentTimeMillis(),
            offset++,
            context))

        cancelTimer()

        // Five buffered events send at once unless a send is in flight; otherwise a send fires 10
        // seconds after the latest event.
        if (buffer.size >= 5 && !sending.get()) {
            sendEvents("fullBuffer")
        } else {
            startTimer(
                    object : TimerTask() {
                        override fun run() {
                            sendEvents("timeout")
                        }
                    })
        }
    }

    @Synchronized
    private fun sendEvents(cause: String) {
        if (!buffer.isEmpty() && !sending.get()) {
            sending.set(true)

            cancelTimer()

            // The full list goes to the API while new events land in a fresh list, and sending
            // stays true until the callback passed to submitEvents runs.
            val buffer = this.buffer
            this.buffer = ArrayList()
            api.submitEvents(cause, buffer) { sending.set(false) }
        }
    }

    fun startTimer(task: TimerTask) {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(task, 10000)
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    fun flush() {
        sendEvents("flush")
    }
}
