/*
 * Drives the V1 flow screens through a Robolectric activity the way a person would, then checks
 * what is on screen and what the test server recorded. start launches the SDK from a bare host
 * activity and builds BrataviaActivity from the intent that launch produced. The lookup helpers
 * walk the activity's view tree and keep only shown views, matched by exact text or field label,
 * so views on hidden screens are never found. Helpers such as see, pick and answer wait with
 * idleUntil or idle the main looper, so assertions run after posted work settles. Each test then
 * reads the server's one session for the outputs, photos and step index the taps produced.
 */
package com.bratavia.berbixverify

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.views.ButtonView
import com.bratavia.berbixverify.views.IconButtonView
import com.bratavia.berbixverify.views.MultiSpinner
import com.bratavia.berbixverify.views.TextFieldView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.time.Instant
import java.time.LocalDate

/** The V1 screens as a person uses them, from BrataviaSDK.startFlow against flow-v1-screens.json. */
@RunWith(RobolectricTestRunner::class)
class V1ScreensTest : ServerTestSupport() {
    private lateinit var activity: BrataviaActivity
    /**
     * A getter, so each use re-reads the server; single() throws if the server holds no session or
     * more than one.
     */
    private val session get() = server.sessions.single()
    /**
     * The theme colour the review test expects on the radio buttons and on the button's background
     * tint.
     */
    private val primary = Color.parseColor("#2a5cab")

    /** Robolectric's clock starts in 1970: the dates a person picks are checked against today. */
    @Before
    fun today() {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
    }

    private fun start() {
        // The host is only the caller: startFlow's intent is recorded by the shadow rather than
        // launched.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BrataviaSDK().startFlow(host, config("flow-v1-screens"))
        // nextStartedActivity is the intent startFlow issued, and setup runs the real lifecycle.
        // The wait for "Your details" means every test begins on the details screen.
        activity = Robolectric.buildActivity(BrataviaActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        see("Your details")
    }

    /**
     * Depth-first pre-order: the root comes first, then each child's subtree in child order, so
     * list order follows layout order. A view that is not a ViewGroup contributes only itself.
     */
    private fun all(root: View = activity.window.decorView): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /**
     * isShown is false when the view or any ancestor is not visible, which drops views of screens
     * that are hidden.
     */
    private inline fun <reified T : View> shown() = all().filter { it is T && it.isShown }.map { it as T }

    /**
     * Matches the whole text exactly and returns the first match in tree order, or null when
     * nothing matches.
     */
    private fun text(label: String) = shown<TextView>().firstOrNull { it.text.toString() == label }

    /** Waits until [label] is on screen. */
    private fun see(label: String): TextView {
        // Waits through idleUntil because screens can appear only after a server response has been
        // handled.
        idleUntil { text(label) != null }
        return text(label)!!
    }

    /**
     * performClick returns true only when a click listener ran, so a label with no listener fails
     * the test.
     */
    private fun tap(label: String) = assertTrue(see(label).performClick())

    /**
     * Unlike tap, this does not wait: the button must already be shown, and single throws unless
     * exactly one shown ButtonView has this text.
     */
    private fun tapButton(label: String) = shown<ButtonView>().single { it.button.text == label }.button.performClick()

    /** Taps the link [label] inside a shown text. */
    private fun tapLink(label: String) {
        // Texts that are not Spanned are skipped. In each Spanned text, the first ClickableSpan
        // whose covered characters equal label is clicked, and the function returns.
        for (view in shown<TextView>()) {
            val s = view.text as? Spanned ?: continue
            s.getSpans(0, s.length, ClickableSpan::class.java).firstOrNull { s.substring(s.getSpanStart(it), s.getSpanEnd(it)) == label }
                ?.let { return it.onClick(view) }
        }
        // Reached only when no shown text holds a matching span.
        fail("no link $label")
    }

    /**
     * A field is found by the text of its R.id.label child; single throws if none or several are
     * shown.
     */
    private fun field(label: String) = shown<TextFieldView>().single { it.findViewById<TextView>(R.id.label).text == label }

    /**
     * Sets the inner EditText directly, without focus or keyboard.
     */
    private fun type(label: String, value: String) = field(label).findViewById<EditText>(R.id.text_field).setText(value)

    /** Opens the date field's calendar and picks [date] (yyyy-MM-dd). */
    private fun pick(label: String, date: String) {
        // Clicking the field's EditText is what opens the DatePickerDialog read on the next line.
        field(label).findViewById<EditText>(R.id.text_field).performClick()
        // "1990-03-05" gives y = 1990, m = 3, d = 5. The dialog takes zero-based months, so
        // updateDate gets 2 for March.
        val (y, m, d) = date.split("-").map { it.toInt() }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(y, m - 1, d) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picked date reaches the field through the main looper, so it is idled before
        // anything reads the field.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A field is marked by its icon shown in red. */
    private fun marked(label: String) = field(label).findViewById<ImageView>(R.id.icon_field).let { it.isShown && ImageViewCompat.getImageTintList(it)?.defaultColor == Color.RED }

    /** Fills in the details screen (a null value is left as it is) and taps Continue. */
    private fun details(name: String? = "Ada Lovelace", dob: String? = "1990-03-05", issued: String = "2020-01-31") {
        // A null value skips the field, leaving it untouched, which the refusal tests rely on.
        name?.let { type("Full name", it) }
        dob?.let { pick("Date of birth", it) }
        // Issue date is typed, not picked, so malformed text such as "2020-01-31x" can reach
        // validation.
        type("Issue date", issued)
        tapButton("Continue")
    }

    /** Chooses a photo from the gallery on the photo screen: the review screen follows. */
    private fun choosePhoto() {
        // Tapping starts a gallery picker for a result. The shadow records it instead of showing
        // any UI.
        tapButton("Choose a photo")
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val photo = Uri.parse("content://media/external/images/media/7")
        // Registers JPEG bytes for the content URI, so reading that URI through the activity's
        // contentResolver returns them.
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(jpeg()))
        // Returns RESULT_OK with the URI, as if the person had picked that photo.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        see("Check your photo")
    }

    /** Taps a button of the dialog shown; its answer arrives through the main looper. */
    private fun answer(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ended(status: BrataviaResultStatus) {
        // Waits for finishing because the result code is only meaningful once the activity has set
        // it and finished.
        idleUntil { activity.isFinishing }
        assertEquals(status.resultStatus, shadowOf(activity).resultCode)
    }

    /**
     * Fills every input on the review screen. It types the number, picks the expiry date, chooses
     * "Phone", takes the spinner's first item and ticks items 0 and 2 of the multi-choice list,
     * then confirms. The test expects these as contact "phone", document "licence" and languages
     * en and de.
     */
    private fun fillReview() {
        type("Document number", "X1234567")
        pick("Expiry date", "2031-12-10")
        tap("Phone")
        // Takes the plain spinner, excluding the MultiSpinner. Its list dialog is then the latest
        // dialog.
        shown<AppCompatSpinner>().first { it !is MultiSpinner }.performClick()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        // The multi-choice list stays open while items 0 and 2 are ticked; the positive button
        // then confirms both.
        shown<MultiSpinner>().single().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.apply { shadowOf(this).performItemClick(0); shadowOf(this).performItemClick(2) }
        answer(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun reviewShowsEveryComponentTypeInTheThemeColoursAndSubmitsTheirValues() {
        start()
        details()
        see("A photo of your ID")
        choosePhoto()
        // Pins the class names and order of v1_layout's direct children. Adding, removing or
        // wrapping a component changes this list.
        assertEquals(listOf("BreadcrumbsView", "LinearLayoutCompat", "TextView", "TextView", "ImageView", "LinearLayoutCompat",
            "ImageView", "View", "TextFieldView", "TextFieldView", "RadioGroup", "AppCompatTextView", "FrameLayout",
            "AppCompatTextView", "FrameLayout", "IconButtonView", "ButtonView"),
            activity.findViewById<ViewGroup>(R.id.v1_layout).let { l -> (0 until l.childCount).map { l.getChildAt(it).javaClass.simpleName } })
        see("Photo received")
        // A row component lays its children side by side, checked through the orientation of the
        // parent of "Readable".
        assertEquals(LinearLayoutCompat.HORIZONTAL, (see("Readable").parent as LinearLayoutCompat).orientation)
        // The only shown ImageView holding a BitmapDrawable is the chosen photo; a positive width
        // means the JPEG was decoded.
        assertTrue((shown<ImageView>().single { it.drawable is BitmapDrawable }.drawable as BitmapDrawable).bitmap.width > 0)
        assertEquals(listOf("Document number", "Expiry date"), shown<TextFieldView>().map { it.findViewById<TextView>(R.id.label).text })
        assertEquals(listOf(primary, primary), shown<RadioButton>().map { it.buttonTintList!!.defaultColor })
        assertEquals(Color.parseColor("#c2185b"), see("Blurry? Choose another").linkTextColors.defaultColor)
        assertEquals(primary, ViewCompat.getBackgroundTintList(shown<ButtonView>().single().button)!!.defaultColor)
        // The completed "Details" breadcrumb's counter has its own fill colour, read from the
        // GradientDrawable's colour state list.
        val doneStep = (see("Details").parent as View).findViewById<View>(R.id.counter).background as GradientDrawable
        assertEquals(Color.parseColor("#1c8a4e"), doneStep.color!!.defaultColor)
        val retake = shown<IconButtonView>().single()
        // Reads the colour for the enabled state; 0 is returned only if no state in the list
        // matches.
        assertEquals(Color.parseColor("#f0c419"), ViewCompat.getBackgroundTintList(retake.iconButtonIcon)!!
            .getColorForState(intArrayOf(android.R.attr.state_enabled), 0))
        // Once the form is valid, the icon button shows its loader and goes back to the photo screen.
        fillReview()
        // The retake is tapped only after fillReview, when the form is valid.
        retake.iconButtonIcon.performClick()
        // The loader is checked right after the click, before the photo screen replaces the
        // review.
        assertEquals(View.VISIBLE, retake.iconButtonLoadingProgressBar.visibility)
        see("A photo of your ID")
        choosePhoto()
        fillReview()
        val send = shown<ButtonView>().single()
        send.button.performClick()
        // As with retake, the send button shows its loader before the next directive arrives.
        assertEquals(View.VISIBLE, send.iconButtonLoadingProgressBar.visibility)
        see("All done")
        val sent = mapOf("document_number" to "X1234567", "expiry_date" to "2031-12-10", "contact" to "phone",
            "document" to "licence", "languages" to listOf("en", "de"))
        // filterKeys compares only these keys, so outputs from the details screen, such as
        // full_name, do not affect the check.
        assertEquals(sent, session.outputs.filterKeys { it in sent })
        assertTrue(session.photos.containsKey("front.jpg"))
        tapButton("Finish")
        ended(BrataviaResultStatus.SUCCESS)
    }

    @Test
    fun headerAndFooterShowBadgeLogoIconAndLinksThatRunThroughTheFlow() {
        start()
        val badge = see("Test mode")
        assertEquals(Color.WHITE, badge.currentTextColor)
        val logo = activity.findViewById<TextView>(R.id.v1_header_center)
        idleUntil { logo.compoundDrawables[0] is BitmapDrawable }
        // The logo loads asynchronously, which is why the wait above precedes reading its decoded
        // width.
        assertEquals(48, (logo.compoundDrawables[0] as BitmapDrawable).bitmap.width)
        assertNotNull(see("Exit").compoundDrawables[0])
        see("Step 1 of 3")
        tapLink("Photo tips")
        see("Use good light.")
        // The header's centre text becomes the current screen's title.
        assertEquals("Photo tips", logo.text.toString())
        assertFalse(activity.findViewById<View>(R.id.v1_footer).isShown)
        tapButton("Back")
        see("Your details")
        // assertSame checks identity: after Back, the header reuses the drawable cached in logoMap
        // under "/logo.png".
        assertSame(activity.logoMap["/logo.png"], logo.compoundDrawables[0])
    }

    @Test
    fun validDetailsAreSubmittedAndTheNextDirectiveShown() {
        start()
        details()
        see("A photo of your ID")
        // Whole-map equality, so no output beyond these three may be sent.
        assertEquals(mapOf("full_name" to "Ada Lovelace", "date_of_birth" to "1990-03-05", "issue_date" to "2020-01-31"), session.outputs)
    }

    /** Submits details with one wrong value: only [label] is marked, and nothing reaches the server. */
    private fun refused(vararg labels: String, name: String? = "Ada Lovelace", dob: String? = "1990-03-05", issued: String = "2020-01-31") {
        start()
        details(name, dob, issued)
        // The validation toast is posted, so the looper is idled before reading it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please correct the marked fields", ShadowToast.getTextOfLatestToast())
        // Filtering the three labels in screen order keeps only red-marked fields; the list equals
        // labels only when exactly those fields are marked.
        assertEquals(labels.toList(), listOf("Full name", "Date of birth", "Issue date").filter { marked(it) })
        assertTrue(see("Continue").isEnabled)
        // Index 0 and empty outputs show the refused form never reached the server.
        assertEquals(0, session.index)
        assertTrue(session.outputs.isEmpty())
    }

    @Test
    fun untouchedNameAndDateOfBirthAreRefused() {
        refused("Full name", "Date of birth", name = null, dob = null)
        // "Ada Lovelace" here is only a hint, not a value, so the untouched field still counts as
        // empty.
        assertEquals("Ada Lovelace", field("Full name").findViewById<EditText>(R.id.text_field).hint)
    }

    @Test
    fun issueDateThatIsNoDateIsRefused() = refused("Issue date", issued = "2021-02-29")

    @Test
    fun issueDateFollowedByOtherTextIsRefused() = refused("Issue date", issued = "2020-01-31x")

    @Test
    fun dateOfBirthBefore1900IsRefused() = refused("Date of birth", dob = "1899-12-31")

    @Test
    fun dateOfBirthInTheFutureIsRefused() = refused("Date of birth", dob = LocalDate.now().plusDays(2).toString())

    @Test
    fun fetchLinksAndButtonsShowTheDirectiveTheServerAnswers() {
        start()
        tapLink("Help")
        see("We check your ID against your details.")
        // The server's current step after the Help fetch is the one whose resource is "help".
        assertEquals("help", session.steps[session.index]["resource"])
        tapButton("Back")
        see("Your details")
        // Back returns to the details directive, and the server index is 0 again.
        assertEquals(0, session.index)
    }

    @Test
    fun exitAsksForConfirmationAndEndsWithUserExit() {
        start()
        tapLink("Exit")
        // Negative closes the dialog and keeps the flow: details stay shown and the activity does
        // not finish.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(see("Your details").isShown)
        assertFalse(activity.isFinishing)
        tapLink("Exit")
        answer(DialogInterface.BUTTON_POSITIVE)
        ended(BrataviaResultStatus.USER_EXIT)
    }

    @Test
    fun fontsMissingFromTheProviderLeaveDefaultTypefacesAndTheFlowGoesOn() {
        start()
        // A lambda, so each call re-reads the log and the wait below can poll it.
        val failed = { ShadowLog.getLogsForTag("BrataviaActivity").map { it.msg }.filter { it.startsWith("Unable to load font") } }
        idleUntil { failed().size == 2 }
        // Compared as a set, because the two font loads may fail in either order.
        assertEquals(setOf("Unable to load font Raleway: -1", "Unable to load font Literata: -1"), failed().toSet())
        assertNull(activity.v1Manager!!.primaryFont)
        tapLink("Photo tips")
        // A null typeface means the view keeps the default; the tips text and the button both do.
        assertNull(see("Use good light.").typeface)
        assertNull(shown<ButtonView>().single().button.typeface)
    }

    @Test
    fun loadingShowsTheDirectivesTextElseTheDefault() {
        start()
        val loading = activity.findViewById<TextView>(R.id.loading_text_view)
        details()
        // Checked right after Continue: while the details are sent, the loading view shows that
        // directive's own text.
        assertTrue(loading.isShown)
        assertEquals("Checking your details", loading.text.toString())
        see("A photo of your ID")
        tapLink("Help")
        assertTrue(loading.isShown)
        // The Help fetch has no loading text of its own, so the default string is shown.
        assertEquals(activity.getString(R.string.bratavia_default_loading), loading.text.toString())
        see("We check your ID against your details.")
    }
}
