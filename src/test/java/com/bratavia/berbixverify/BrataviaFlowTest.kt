/*
 * Runs the whole flow from BrataviaSDK.startFlow. It starts the flow from a plain host activity,
 * builds BrataviaActivity from the Intent that call started, and reads its finishing result code
 * back as a BrataviaResultStatus. The server gets the shipped flows plus an "email-only" flow. The
 * tests cover four cases: V1 rendering when the base URL comes from a system property, user exit
 * with its event flush, server-side errors, and resuming the same session after the activity is
 * recreated.
 */
package com.bratavia.berbixverify

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.fragments.PhotoIDFragment
import com.bratavia.berbixverify.views.TextFieldView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The whole flow from BrataviaSDK.startFlow against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class BrataviaFlowTest : ServerTestSupport(flows("email-only" to """{"steps": [{"type": "verification", "payload": {"type": "email"}}]}""")) {
    private lateinit var controller: ActivityController<BrataviaActivity>
    /**
     * Read through the controller each time, so after recreate it returns the new activity
     * instance.
     */
    private val activity get() = controller.get()

    private fun startFlow(config: BrataviaConfiguration) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BrataviaSDK().startFlow(host, config)
        val started = shadowOf(host).nextStartedActivityForResult
        // The SDK launches BrataviaActivity for a result with request code 200.
        assertEquals(200, started.requestCode)
        // setup takes the activity through create, start and resume, as the system would.
        controller = Robolectric.buildActivity(BrataviaActivity::class.java, started.intent).setup()
    }

    private fun result(): BrataviaResultStatus {
        // The status is read only once the activity is finishing, when its result code is final.
        idleUntil { activity.isFinishing }
        return BrataviaResultStatus.getStatus(shadowOf(activity).resultCode)
    }

    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** Waits until the photo-ID step shows [text] (a string resource) as its instruction. */
    private fun photoIDAsks(text: Int) = idleUntil {
        (shown() as? PhotoIDFragment)?.view?.findViewById<TextView>(R.id.photo_id_instruction)?.text == activity.getString(text)
    }

    /**
     * Flattens the view tree depth first, root included, so nested fields are counted too.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    @Test
    fun v1FlowReachesItsFirstScreenOnTheServerTheSettingNames() {
        // With no base URL in the configuration, the URL is taken from this system property; it is
        // cleared in finally so other tests see no leftover value.
        System.setProperty("bratavia.baseURL", server.baseURL)
        try {
            startFlow(config("flow-v1", baseURL = null))
            val layout = activity.findViewById<ViewGroup>(R.id.v1_layout)
            idleUntil { layout.childCount > 0 }
            assertEquals(2, views(layout).count { it is TextFieldView })
            // The logo URL joins the property's base URL with the given path.
            assertEquals(server.baseURL + "/logo.png", activity.buildLogoUrl("/logo.png"))
        } finally {
            System.clearProperty("bratavia.baseURL")
        }
    }

    @Test
    fun exitEndsWithUserExitAndFlushesTheEvents() {
        startFlow(config("flow-v1"))
        idleUntil { activity.findViewById<ViewGroup>(R.id.v1_layout).childCount > 0 }
        // Back press asks for confirmation; the dialog's positive button confirms the exit.
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(BrataviaResultStatus.USER_EXIT, result())
        // The exit events reach the server after the result is set, so the test waits for them.
        idleUntil { server.sessions.single().events.any { it["type"] == "USER_EXIT" } }
    }

    @Test
    fun serverErrorsEndTheFlowWithError() {
        // An unknown client token ends the flow with ERROR.
        startFlow(config("no-such-client"))
        assertEquals(BrataviaResultStatus.ERROR, result())
        // A flow whose only step is an email verification also ends with ERROR.
        startFlow(config("email-only"))
        assertEquals(BrataviaResultStatus.ERROR, result())
    }

    @Test
    fun recreatingTheActivityResumesTheStepInTheSameSession() {
        startFlow(config("flow-v0"))
        photoIDAsks(R.string.bratavia_consent_text)
        // Recreation happens while the consent step is showing, and the same step must come back
        // afterwards.
        controller.recreate()
        photoIDAsks(R.string.bratavia_consent_text)
        shown()!!.requireView().findViewById<View>(R.id.photo_id_agree_button).performClick()
        photoIDAsks(R.string.bratavia_capture_front)
        // One stored session proves the recreated activity went on in the existing session instead
        // of creating another.
        assertEquals(1, server.sessions.size)
    }
}
