package com.bratavia.berbixverify.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.exceptions.BrataviaError
import com.bratavia.berbixverify.exceptions.BrataviaStructuredError

/**
 * Base of the flow's screens. The step managers call their fragment from any thread and possibly
 * before its view exists: [onView] runs such a call on the main thread once the view is there.
 */
open class BrataviaFragment : Fragment() {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val waiting = mutableListOf<(View) -> Unit>()

    /** Asks the user to confirm leaving the flow, with the activity's dialog, and runs onExit on OK. */
    open fun showUserExit(onExit: () -> Unit) {
        (activity as? BrataviaActivity)?.showUserExit(onExit)
    }

    /** Runs block on the main thread with the view, at once if it exists, else once it is created. */
    internal fun onView(block: (View) -> Unit) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { onView(block) }
            return
        }
        val v = view
        if (v != null) block(v) else waiting.add(block)
    }

    /** Subclasses find their views first, then call this, which runs the calls kept so far. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val kept = waiting.toList()
        waiting.clear()
        kept.forEach { it(view) }
    }

    /** The server's readable message when it gave one, else the generic one. */
    internal fun errorText(error: BrataviaError): String =
        (error as? BrataviaStructuredError)?.error?.readable ?: getString(R.string.bratavia_generic_error)
}
