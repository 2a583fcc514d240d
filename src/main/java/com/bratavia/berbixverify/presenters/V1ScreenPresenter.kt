/*
 * Builds Android views inside the activity's v1 layout from the components of a Screen, and
 * collects the user's answers so they can be checked and sent with the chosen action.
 * presentScreen resets the shared state (outputFields, the two radio maps and hasTextField) and
 * empties the layout. It then hands each component to presentComponent, which dispatches by type;
 * alerts, optional alerts and rows call it again for their children, so nested components are
 * rendered recursively. Input widgets record a live TextFieldView, a String or a list of Strings
 * in outputFields under their name. A click on a button, icon button or in-text link goes through
 * handleOnClick, which validates every recorded field before calling the action handler, and shows
 * a toast instead when validation fails.
 */
package com.bratavia.berbixverify.presenters

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.ImageViewCompat
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.activities.BrataviaActivity
import com.bratavia.berbixverify.adapters.BrataviaActionAdapter
import com.bratavia.berbixverify.datatypes.Action
import com.bratavia.berbixverify.datatypes.AlertComponent
import com.bratavia.berbixverify.datatypes.AlertStyle
import com.bratavia.berbixverify.datatypes.Alignment
import com.bratavia.berbixverify.datatypes.BrataviaComponentType
import com.bratavia.berbixverify.datatypes.BreadcrumbComponent
import com.bratavia.berbixverify.datatypes.ButtonComponent
import com.bratavia.berbixverify.datatypes.CapturedPhotos
import com.bratavia.berbixverify.datatypes.Component
import com.bratavia.berbixverify.datatypes.ComponentScreenPadding
import com.bratavia.berbixverify.datatypes.DirectiveResponse
import com.bratavia.berbixverify.datatypes.DropdownComponent
import com.bratavia.berbixverify.datatypes.DropdownItem
import com.bratavia.berbixverify.datatypes.IconButtonComponent
import com.bratavia.berbixverify.datatypes.IconComponent
import com.bratavia.berbixverify.datatypes.ImageComponent
import com.bratavia.berbixverify.datatypes.OptionalAlertcomponent
import com.bratavia.berbixverify.datatypes.Output
import com.bratavia.berbixverify.datatypes.OutputConstraint
import com.bratavia.berbixverify.datatypes.RadioButtonComponent
import com.bratavia.berbixverify.datatypes.RowComponent
import com.bratavia.berbixverify.datatypes.Screen
import com.bratavia.berbixverify.datatypes.SpacerComponent
import com.bratavia.berbixverify.datatypes.SpacerStyle
import com.bratavia.berbixverify.datatypes.StringArrayOutput
import com.bratavia.berbixverify.datatypes.StringOutput
import com.bratavia.berbixverify.datatypes.TextComponent
import com.bratavia.berbixverify.datatypes.TextFieldComponent
import com.bratavia.berbixverify.datatypes.TextStyle
import com.bratavia.berbixverify.managers.BrataviaV1ActionHandler
import com.bratavia.berbixverify.managers.V1Manager
import com.bratavia.berbixverify.util.ColorUtil
import com.bratavia.berbixverify.util.IconUtil
import com.bratavia.berbixverify.util.TextUtil
import com.bratavia.berbixverify.views.BreadcrumbsView
import com.bratavia.berbixverify.views.ButtonView
import com.bratavia.berbixverify.views.IconButtonView
import com.bratavia.berbixverify.views.MultiSpinner
import com.bratavia.berbixverify.views.TextFieldView
import java.text.ParseException
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date

/**
 * v1Manager is optional, and every use goes through ?., so the theme and fonts reach the views and
 * helpers as null when it is absent.
 */
internal class V1ScreenPresenter(val brataviaActivity: BrataviaActivity, val v1ActionHandler: BrataviaV1ActionHandler, val v1Manager: V1Manager?) {
    /**
     * Set by presentTextFieldComponent during the current render; presentScreen reads it
     * afterwards to decide whether to install the keyboard-dismissing click listener.
     */
    private var hasTextField = false
    /**
     * Name → answer for the current screen: a TextFieldView (read at click time), a String (radio
     * or single dropdown value) or a MutableList<String> (multi dropdown). It is null only before
     * the first presentScreen; in that state every put through ?. is skipped and
     * validateOutputConstraints returns false, so no click is dispatched.
     */
    private var outputFields: MutableMap<String, Any>? = null
    /**
     * Supplies the directive outputs (names, initial values, constraints) and the
     * constraints-not-met message used when validating and building the output map.
     */
    private var response: DirectiveResponse? = null
    /**
     * Kept so resetScreen can rebuild the same screen.
     */
    private var screen: Screen? = null
    /**
     * Only the three-argument presentScreen writes this, so a later two-argument call keeps the
     * photos from the previous one. presentImage looks photos up here by file name.
     */
    private var capturedPhotos: CapturedPhotos? = null
    /** Strict: a month or day out of range, or text after the date, makes parse throw. */
    val dateFormat = object : SimpleDateFormat("yyyy-MM-dd") {
        override fun parse(source: String): Date {
            val position = ParsePosition(0)
            val date = parse(source, position)
            // For "2020-02-30", the non-lenient parse returns null and the exception carries
            // errorIndex. For "2020-01-05 ", a date is produced but the index stops at 10 of 11
            // characters, so the input is rejected.
            if (date == null || position.index != source.length) throw ParseException(source, position.errorIndex)
            return date
        }
    }.apply { isLenient = false }

    /**
     * One RadioGroup per component name (a null name is stored as ""), so every radio button with
     * the same name joins the group created for the first of them. It is cleared on each
     * presentScreen.
     */
    private val radioGroups = mutableMapOf<String, RadioGroup>()
    /**
     * Radio components per name. validateOutputConstraints uses the presence of a key here only to
     * tell which failing fields belong to radio groups and need the red tint.
     */
    private val radioButtonComponents = mutableMapOf<String, MutableList<RadioButtonComponent>>()

    /**
     * These lookups run during construction, so the activity must already have a content view
     * holding all five ids. The init block below runs after them because Kotlin runs initializers
     * in declaration order.
     */
    val linearLayout: LinearLayoutCompat = brataviaActivity.findViewById(R.id.v1_layout)
    private var scrollLayout: ScrollView = brataviaActivity.findViewById(R.id.v1_scroll_layout)
    val headerLayout: ConstraintLayout = brataviaActivity.findViewById(R.id.v1_header)
    val footerLayout: ConstraintLayout = brataviaActivity.findViewById(R.id.v1_footer)
    val fragmentContainer: FrameLayout = brataviaActivity.findViewById(R.id.fragmentContainer)

    init {
        setVisibility()
    }

    /**
     * Shows the v1 layouts and hides the fragment container. presentScreen calls it again on every
     * render, so each screen ends with this arrangement even if other code changed the
     * visibilities in between.
     */
    fun setVisibility() {
        linearLayout.visibility = View.VISIBLE
        scrollLayout.visibility = View.VISIBLE
        headerLayout.visibility = View.VISIBLE
        footerLayout.visibility = View.VISIBLE
        fragmentContainer.visibility = View.GONE
    }

    /**
     * Rebuilds from the stored screen and response. Because presentScreen replaces outputFields
     * and recreates the views, any input the user gave is discarded, while capturedPhotos is kept.
     */
    fun resetScreen() {
        presentScreen(screen, response)
    }

    /**
     * State is reset before any component is rendered, because the present* methods write into
     * outputFields and the radio maps as they go. A null screen, or one without components, leaves
     * an empty layout.
     */
    fun presentScreen(screen: Screen?, response: DirectiveResponse?) {
        this.response = response
        this.outputFields = mutableMapOf()
        this.hasTextField = false
        // Clearing matters: the old groups are detached by removeAllViews, and reusing them would
        // add new buttons to views that are no longer on screen.
        radioGroups.clear()
        radioButtonComponents.clear()

        setVisibility()
        linearLayout.removeAllViews()
        this.screen = screen
        screen?.components?.forEach {
            presentComponent(it, linearLayout)
        }
        if (this.hasTextField) {
            // Tapping outside a text field dismisses the soft keyboard
            linearLayout.setOnClickListener { view ->
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    /**
     * Passing capturedPhotos as null (or leaving out the named argument) clears any earlier
     * photos. The response is stored again by the delegated call.
     */
    fun presentScreen(screen: Screen?, capturedPhotos: CapturedPhotos? = null, response: DirectiveResponse?) {
        this.capturedPhotos = capturedPhotos
        this.response = response

        presentScreen(screen, response)
    }

    /**
     * Dispatches on the type tag and also checks the Kotlin class. When the tag and the class
     * disagree, the component is skipped without a log; only UNKNOWN is logged. Dropdowns go to
     * the multi or single presenter depending on component.multi.
     */
    private fun presentComponent(component: Component, compat: LinearLayoutCompat) {
        when (component.type) {
            BrataviaComponentType.BREADCRUMBS -> {
                if (component is BreadcrumbComponent) {
                    presentBreadcrumbsComponent(component, compat)
                }
            }
            BrataviaComponentType.OPTIONAL_ALERT -> {
                if (component is OptionalAlertcomponent) {
                    presentOptionalAlertComponent(component, compat)
                }
            }
            BrataviaComponentType.TEXT -> {
                if (component is TextComponent) {
                    presentTextComponent(component, compat)
                }
            }
            BrataviaComponentType.ICON -> {
                if (component is IconComponent) {
                    presentIcon(component, compat)
                }
            }
            BrataviaComponentType.IMAGE -> {
                if (component is ImageComponent) {
                    presentImage(component, compat)
                }
            }
            BrataviaComponentType.ROW -> {
                if (component is RowComponent) {
                    presentRow(component, compat)
                }
            }
            BrataviaComponentType.BUTTON -> {
                if (component is ButtonComponent) {
                    presentButton(component, compat)
                }
            }
            BrataviaComponentType.UNKNOWN -> {
                Log.e(this.javaClass.simpleName, "UNKNOWN COMPONENT" + component.type.toString())
            }
            BrataviaComponentType.ICON_BUTTON -> {
                if (component is IconButtonComponent) {
                    presentIconButton(component, compat)
                }
            }
            BrataviaComponentType.TEXT_FIELD -> {
                if (component is TextFieldComponent) {
                    presentTextFieldComponent(component, compat)
                }
            }
            BrataviaComponentType.SPACER -> {
                if (component is SpacerComponent) {
                    presentSpacerComponent(component, compat)
                }
            }
            BrataviaComponentType.RADIO_BUTTON -> {
                if (component is RadioButtonComponent) {
                    presentRadioButtonComponent(component, compat)
                }
            }
            BrataviaComponentType.DROPDOWN -> {
                if (component is DropdownComponent) {
                    if (component.multi) {
                        presentMultiDropdownComponent(
                                component,
                                compat
                        )
                    } else {
                        presentDropdownComponent(
                                component,
                                compat
                        )
                    }
                }
            }
            BrataviaComponentType.ALERT -> {
                if (component is AlertComponent) {
                    presentAlertComponent(component, compat)
                }
            }
            else -> {}
        }
    }

    /**
     * Does the same work as presentAlertComponent. When components is null, nothing is added.
     * SUCCESS gets the success background, and DANGER, UNKNOWN and a null style all get the danger
     * background. The container is added to the parent before its children are rendered into it,
     * so nested inputs register in outputFields like top-level ones.
     */
    private fun presentOptionalAlertComponent(component: OptionalAlertcomponent, compat: LinearLayoutCompat) {
        component.components?.let {
            val layout = LinearLayoutCompat(brataviaActivity).apply {
                val p = compat.context.resources.getDimensionPixelSize(R.dimen.alert_component_padding)
                setPadding(p, p, p, p)
            }
            when(component.style) {
                AlertStyle.SUCCESS -> layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_success_background, null)
                AlertStyle.DANGER -> layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_danger_background, null)
                AlertStyle.UNKNOWN -> layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_danger_background, null)
                null -> {
                    layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_danger_background, null)
                }
                else -> {}
            }
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Alignment sets the container's gravity: LEFT is START, RIGHT is END, and CENTER,
            // UNKNOWN or null centre the children horizontally.
            when(component.alignment) {
                Alignment.LEFT -> layout.gravity = Gravity.START
                Alignment.CENTER -> layout.gravity = Gravity.CENTER_HORIZONTAL
                Alignment.RIGHT -> layout.gravity = Gravity.END
                Alignment.UNKNOWN -> layout.gravity = Gravity.CENTER_HORIZONTAL
                null -> layout.gravity = Gravity.CENTER_HORIZONTAL
                else -> {}
            }
            compat.addView(layout)
            component.components.forEach { c ->
                presentComponent(c, layout)
            }
        }
    }

    /**
     * Wraps the child components in a padded vertical box styled by AlertStyle. DANGER, UNKNOWN
     * and null share the danger background. Children are rendered recursively through
     * presentComponent into the new box after it has been added to the parent.
     */
    private fun presentAlertComponent(component: AlertComponent, compat: LinearLayoutCompat) {
        component.components?.let {
            val layout = LinearLayoutCompat(brataviaActivity).apply {
                val p = compat.context.resources.getDimensionPixelSize(R.dimen.alert_component_padding)
                setPadding(p, p, p, p)
            }
            when(component.style) {
                AlertStyle.SUCCESS -> layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_success_background, null)
                AlertStyle.DANGER -> layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_danger_background, null)
                AlertStyle.UNKNOWN -> layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_danger_background, null)
                null -> {
                    layout.background = ResourcesCompat.getDrawable(layout.resources, R.drawable.v1_danger_background, null)
                }
                else -> {}
            }
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            when(component.alignment) {
                Alignment.LEFT -> layout.gravity = Gravity.START
                Alignment.CENTER -> layout.gravity = Gravity.CENTER_HORIZONTAL
                Alignment.RIGHT -> layout.gravity = Gravity.END
                Alignment.UNKNOWN -> layout.gravity = Gravity.CENTER_HORIZONTAL
                null -> layout.gravity = Gravity.CENTER_HORIZONTAL
                else -> {}
            }
            compat.addView(layout)
            component.components.forEach { c ->
                presentComponent(c, layout)
            }
        }
    }

    private fun presentRadioButtonComponent(component: RadioButtonComponent, compat: LinearLayoutCompat) {
        // The group is created and added to the current parent only for the first button of a
        // name. Later buttons with that name are placed in that group, wherever they appear in the
        // component tree.
        val radioGroup = radioGroups[component.name ?: ""] ?: RadioGroup(brataviaActivity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            compat.addView(this)
            radioGroups[component.name ?: ""] = this
        }
        val radioButton = AppCompatRadioButton(brataviaActivity).apply {
            val padding = compat.context.resources.getDimensionPixelSize(R.dimen.radio_button_padding)
            setPadding(0, padding, 0, padding)
            val color = ColorUtil.getPrimaryColor(v1Manager?.theme, compat.resources)
            // buttonTintList needs API 21. Older versions get highlightColor instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buttonTintList = ColorStateList.valueOf(color)
            } else {
                highlightColor = color
            }
            text = component.label ?: ""
            // Selecting records this button's value under the group name. It also repaints every
            // button in the group with the primary color, which undoes the red tint applied by a
            // failed validateOutputConstraints.
            setOnClickListener {
                outputFields?.put(component.name ?: "", component.value ?: "")
                for (i in 0..radioGroup.childCount - 1) {
                    val child = radioGroup.getChildAt(i)
                    if (child is RadioButton) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            child.buttonTintList = ColorStateList.valueOf(color)
                        } else {
                            child.highlightColor = color
                        }
                    }
                }
            }
        }

        // Each radio name starts as "", so a NOT_EMPTY constraint on it fails until the user picks
        // an option.
        outputFields?.put(component.name ?: "", "")

        radioButtonComponents.getOrPut(component.name ?: "", {
            mutableListOf()
        }).add(component)

        radioGroup.addView(radioButton)
    }

    /**
     * Converts dp to pixels with +0.5 rounding. For example, 5 dp at density 1.5 gives 7.5 + 0.5 =
     * 8 px, and a null padding gives 0 px. A horizontal parent gets a spacer of that width;
     * otherwise it gets one of that height.
     */
    private fun presentSpacerComponent(component: SpacerComponent, compat: LinearLayoutCompat) {
        val spacer: View = View(brataviaActivity)
        val scale = brataviaActivity.resources.displayMetrics.density
        val pixels = (component.padding?.dpValue ?: 0f) * scale + 0.5f
        if (compat.orientation == LinearLayoutCompat.HORIZONTAL ) {
            spacer.layoutParams = ViewGroup.LayoutParams(pixels.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            spacer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels.toInt())
        }
        compat.addView(spacer)
    }

    /**
     * The label, when present, is added to the parent above the framed spinner, not inside the
     * frame. The spinner shows item labels (null becomes ""), while the values sent are the items'
     * values at the selected indices.
     */
    private fun presentMultiDropdownComponent(component: DropdownComponent, compat: LinearLayoutCompat) {
        val dropdownLayout = FrameLayout(brataviaActivity).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            (layoutParams as LinearLayoutCompat.LayoutParams).setMargins(0, 0, 0, compat.context.resources.getDimensionPixelSize(R.dimen.dropdown_margin_bottom))
        }
        component.label?.let {
            val textView = AppCompatTextView(brataviaActivity).apply {
                text = component.label
                val padding = compat.context.resources.getDimensionPixelSize(R.dimen.dropdown_label_padding_bottom)
                setTypeface(v1Manager?.primaryFont, Typeface.BOLD)
                this.setTextColor(Color.BLACK)
                this.textSize = 13f
                setPadding(0, 0, 0, padding)
            }
            compat.addView(textView)
        }
        val multiSpinner = MultiSpinner(brataviaActivity, Spinner.MODE_DIALOG).apply {
            dropdownLayout.setBackgroundResource(R.drawable.v1_input_background)

            val items = component.items.map {
                it.label ?: ""
            }
            adapter = DropdownArrayAdapter(brataviaActivity, R.layout.spinner_dropdown_item, items, v1Manager)
            // On each selection change, a new list is stored under the name before it is filled.
            // The stored list therefore always reflects only the latest set of chosen indices.
            setItems(items, compat.resources.getString(R.string.multi_dropdown_select_an_option)) {
                val selection = mutableListOf<String>()
                outputFields?.put(component.name ?: "", selection)
                it.forEach { index ->
                    selection.add(component.items[index].value ?: "")
                }
            }
        }

        val outputs = response?.directive?.outputs
        val output = findOutputForComponent(component, outputs)
        // Only a matching StringArrayOutput gets an initial empty list. Without one, the key
        // appears only after the first selection. validateOutputField reads constraints only from
        // StringOutput, so this list never fails a constraint.
        if (output is StringArrayOutput) {
            outputFields?.put(component.name ?: "", mutableListOf<String>())
        }
        dropdownLayout.addView(multiSpinner)
        compat.addView(dropdownLayout)
    }

    /**
     * Renders a single-choice spinner with an optional bold label above it. Its value comes from
     * the matching StringOutput's initial value and afterwards from each selection.
     */
    private fun presentDropdownComponent(component: DropdownComponent, compat: LinearLayoutCompat) {
        val dropdownLayout = FrameLayout(brataviaActivity).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            (layoutParams as LinearLayoutCompat.LayoutParams).setMargins(0, 0, 0, compat.context.resources.getDimensionPixelSize(R.dimen.dropdown_margin_bottom))
        }
        component.label?.let {
            val textView = AppCompatTextView(brataviaActivity).apply {
                text = component.label
                val padding = compat.context.resources.getDimensionPixelSize(R.dimen.dropdown_label_padding_bottom)
                setTypeface(v1Manager?.primaryFont, Typeface.BOLD)
                this.setTextColor(Color.BLACK)
                this.textSize = 13f
                setPadding(0, 0, 0, padding)
            }
            compat.addView(textView)
        }

        val spinner = AppCompatSpinner(brataviaActivity, Spinner.MODE_DIALOG).apply {
            dropdownLayout.setBackgroundResource(R.drawable.v1_input_background)
            adapter = DropdownArrayAdapter(brataviaActivity, R.layout.spinner_dropdown_item, component.items.map {
                it.label ?: ""
            }, v1Manager)
        }
        val outputs = response?.directive?.outputs
        val output = findOutputForComponent(component, outputs)
        // Stays "" when there is no matching StringOutput. In that case no entry is written until
        // the listener fires.
        var selectedValue: String = ""
        if (output is StringOutput) {
            outputFields?.put(component.name ?: "", output.initialValue ?: "")
            selectedValue = output.initialValue ?: ""
        }

        var selectedItem: Int = -1
        // The first item whose value equals the initial value wins. For values ["a","b","b"] and
        // an initial value "b", selectedItem is 1.
        component.items.forEachIndexed { index, dropdownItem ->
            if (selectedItem < 0 && dropdownItem.value == selectedValue) {
                selectedItem = index
            }
        }

        // When nothing matched, selectedItem is -1, takeIf gives null and the spinner shows item
        // 0. outputFields may still hold the unmatched initial value until a selection is
        // reported.
        spinner.setSelection(selectedItem.takeIf { selectedItem >= 0 } ?: 0)

        // Set after setSelection. Android spinners can still report the current position through
        // this listener once laid out, which writes that item's value over the initial value.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item: DropdownItem = component.items[position]
                outputFields?.put(component.name ?: "", item.value ?: "")
            }
        }
        dropdownLayout.addView(spinner)
        compat.addView(dropdownLayout)
    }

    /**
     * The text field validates itself through validateOutputMethod, passing the output name (""
     * when no output matches) and the view, so validateOutputField reads its current text.
     */
    private fun presentTextFieldComponent(component: TextFieldComponent, compat: LinearLayoutCompat) {
        val textFieldView = TextFieldView(brataviaActivity)
        val output: Output? = findOutputForComponent(component, response?.directive?.outputs)
        textFieldView.setupComponent(component, v1Manager?.theme, v1Manager?.primaryFont, output, validateOutputMethod = {
            val outputField = if (output != null) {
                output.name ?: ""
            } else {
                ""
            }
            validateOutputField(outputField, textFieldView)
        })
        textFieldView.layoutParams = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            // Inside a row, weight 1 lets several text fields share the width instead of each
            // asking for MATCH_PARENT.
            if (compat.orientation == LinearLayoutCompat.HORIZONTAL) {
                weight = 1f
            }
        }
        compat.addView(textFieldView)
        hasTextField = true

        // The view itself is stored, not its text, so both validation and buildOutputMap read what
        // the user has typed by the time of the click. A field with no matching output is never
        // checked in the batch validation.
        output?.let {
            outputFields?.put(it.name ?: "", textFieldView)
        }
    }

    /**
     * Only text fields and dropdowns can have an output; every other component type gets null.
     * Matching is by name, and String?.equals is null-safe, so an unnamed component matches the
     * first output that also has no name.
     */
    private fun findOutputForComponent(component: Component, outputs: List<Output>?): Output? {
        return outputs?.filter { o ->
            if (component is TextFieldComponent) {
                component.name.equals(o.name)
            } else if (component is DropdownComponent) {
                component.name.equals(o.name)
            } else {
                false
            }
        }?.firstOrNull()
    }

    /**
     * The width is fixed by the icon-button dimension. A click sends only this button's own name →
     * value pair, yet handleOnClick still validates every field on the screen first.
     */
    private fun presentIconButton(component: IconButtonComponent, compat: LinearLayoutCompat) {
        val iconButtonView = IconButtonView(brataviaActivity)
        val iconSize = compat.context.resources.getDimensionPixelSize(R.dimen.icon_button_component_size)
        val iconButtonPadding = compat.context.resources.getDimensionPixelSize(R.dimen.icon_button_component_padding)

        iconButtonView.layoutParams = LinearLayoutCompat.LayoutParams(iconSize, ViewGroup.LayoutParams.WRAP_CONTENT)

        iconButtonView.setPadding(0, iconButtonPadding, 0, iconButtonPadding)
        iconButtonView.setIconButtonContent(component, v1Manager?.theme, v1Manager?.primaryFont) {
            handleOnClick(
                    target = component.target,
                    outputMap = mapOf((component.name ?: "") to (component.value ?: ""))
            )
        }
        compat.addView(iconButtonView)
    }

    /**
     * The size resource comes from component.size, defaulting to the medium icon size. The icon is
     * tinted black unless the icon asks to keep its original color; with no icon, no tint is
     * applied.
     */
    private fun presentIcon(component: IconComponent, compat: LinearLayoutCompat) {
        val imageView = ImageView(brataviaActivity).apply {
            val size = resources.getDimensionPixelSize(component.size?.iconsize ?: R.dimen.icon_size_medium)
            layoutParams = ViewGroup.LayoutParams(size, size)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageDrawable(IconUtil
                    .createVectorIcon(resources, component.icon))

            var colorTint = Color.BLACK
            component.icon?.let {
                if (!it.keepOriginalColor) {
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(colorTint))
                }
            }
        }
        compat.addView(imageView)
    }

    /**
     * Picks the photo in three steps. First it tries the captured photo whose file name equals
     * source.name, then the one matching fallback.name. If a fallback is declared and neither
     * matched, it uses the first captured photo. With no fallback declared and no match, the
     * ImageView is added empty.
     */
    private fun presentImage(component: ImageComponent, compat: LinearLayoutCompat) {
        val imageView = ImageView(brataviaActivity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            component.maxHeight?.let {
                maxHeight = it
            }
        }
        var imageSet = false
        component.source?.let { source ->
            val photo = capturedPhotos?.photoList?.filter {
                it.photoFileName == source.name
            }?.firstOrNull()
            photo?.photoByteArray?.let {
                // The decode target height is component.maxHeight when set, otherwise the default
                // max-height dimension. The same value also caps the view through maxHeight.
                imageView.setImageBitmap(decodeBitmapIntoSize(compat.resources, it, component.maxHeight ?: compat.resources.getDimensionPixelSize(R.dimen.default_image_max_height)))
                imageSet = true
            }
        }
        if (!imageSet) {
            component.fallback?.let { source ->
                val photo = capturedPhotos?.photoList?.filter {
                    it.photoFileName == source.name
                }?.firstOrNull()
                photo?.photoByteArray?.let {
                    imageView.setImageBitmap(decodeBitmapIntoSize(compat.resources, it, component.maxHeight ?: compat.resources.getDimensionPixelSize(R.dimen.default_image_max_height)))
                    imageSet = true
                }
            }
        }
        if (!imageSet && component.fallback != null) {
            capturedPhotos?.photoList?.firstOrNull()?.photoByteArray?.let {
                imageView.setImageBitmap(decodeBitmapIntoSize(compat.resources, it, component.maxHeight ?: compat.resources.getDimensionPixelSize(R.dimen.default_image_max_height)))
            }
        }
        compat.addView(imageView)
    }

    /**
     * Decodes in two passes. The bounds-only pass fills outHeight without allocating pixels, so
     * calculateInSampleSize can choose a power-of-two reduction before the real decode. The result
     * is redrawn onto a same-size bitmap with rounded corners and a border in the primary color.
     */
    fun decodeBitmapIntoSize(res: Resources, photoByteArray: ByteArray, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options().also {
            it.inJustDecodeBounds = true
        }
        BitmapFactory.decodeByteArray(photoByteArray, 0, photoByteArray.size, options)

        options.inSampleSize = calculateInSampleSize(options, reqHeight)
        options.inJustDecodeBounds = false

        val decodedSampledBitmap =  BitmapFactory.decodeByteArray(photoByteArray, 0, photoByteArray.size, options)

        val output = Bitmap.createBitmap(decodedSampledBitmap.width, decodedSampledBitmap.height, decodedSampledBitmap.config)

        val canvas = Canvas(output)
        var paint = Paint()

        val strokeWidth = res.getDimension(R.dimen.image_stroke_width)
        val cornerRadius = res.getDimension(R.dimen.image_rounded_corners)

        paint.color = ColorUtil.getPrimaryColor(v1Manager?.theme, res)
        paint.strokeWidth = strokeWidth
        paint.style = Paint.Style.STROKE

        // The rectangle runs from half the stroke width to the size minus the full stroke. With
        // width 400 and stroke 4, it spans x = 2 to 396.
        canvas.drawRoundRect(RectF(strokeWidth / 2, strokeWidth / 2, (decodedSampledBitmap.width - strokeWidth), (decodedSampledBitmap.height - strokeWidth)), cornerRadius, cornerRadius, paint)

        paint = Paint()

        paint.isAntiAlias = true

        // The image is painted through a clamped shader into the same rounded rectangle, drawn
        // after the stroke with the default fill style. The fill therefore covers the inner part
        // of the border, and anti-aliasing smooths the corners.
        paint.shader = BitmapShader(decodedSampledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        canvas.drawRoundRect(RectF(strokeWidth / 2, strokeWidth / 2, (decodedSampledBitmap.width - strokeWidth), (decodedSampledBitmap.height - strokeWidth)), cornerRadius, cornerRadius, paint)

        return output
    }

    fun calculateInSampleSize(options: BitmapFactory.Options, reqHeight: Int): Int {
        val (height: Int, width: Int) = options.run { outHeight to outWidth }
        var inSampleSize = 1

        // Worked example: height 3000 and reqHeight 600 give halfHeight 1500. The loop steps 1 → 2
        // (1500 ≥ 600), then 2 → 4 (750 ≥ 600), and stops at 4 (375 < 600). The decoded height is
        // 750. Any height at or below reqHeight keeps 1.
        if (height > reqHeight) {
            val halfHeight: Int = height / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps
            // half the height at or above the requested height.
            while (halfHeight / inSampleSize >= reqHeight) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun presentButton(component: ButtonComponent, compat: LinearLayoutCompat) {
        val buttonView = ButtonView(brataviaActivity)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, compat.context.resources.getDimensionPixelSize(R.dimen.button_component_margin), 0, compat.context.resources.getDimensionPixelSize(R.dimen.button_component_margin))
        buttonView.layoutParams = layoutParams

        // Evaluated once, when the button is built, not at click time. It is true only when an
        // alternate target exists, the camera permission is not granted and Android reports that a
        // rationale should be shown.
        val shouldUseAlternate =
                component.alternateTarget != null &&
                        (ActivityCompat.checkSelfPermission(brataviaActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.shouldShowRequestPermissionRationale(brataviaActivity, Manifest.permission.CAMERA))
        buttonView.setupButton(component, v1Manager?.theme, v1Manager?.primaryFont, shouldUseAlternate) {
            // When the alternate is chosen, it is sent as the only target. Otherwise, both targets
            // go to the handler's alternate-aware method whenever alternateTarget is non-null.
            if (shouldUseAlternate) {
                handleOnClick(
                        target = component.alternateTarget,
                        outputMap = buildOutputMap()
                )
            } else {
                handleOnClick(
                        target = component.target,
                        alternateTarget = component.alternateTarget,
                        outputMap = buildOutputMap()
                )
            }
        }
        compat.addView(buttonView)
    }

    /**
     * Lays children out side by side, centred. Between each pair of children (never before the
     * first) it inserts a hidden LOW spacer, which in this horizontal layout sets a width. Each
     * child is rendered recursively, so a row may itself hold inputs.
     */
    private fun presentRow(component: RowComponent, compat: LinearLayoutCompat) {
        val linearLayout = LinearLayoutCompat(brataviaActivity).apply {
            orientation = LinearLayoutCompat.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        compat.addView(linearLayout)
        component.components?.forEachIndexed { index, c ->
            if (index != 0) {
                presentSpacerComponent(SpacerComponent(SpacerStyle.HIDDEN, ComponentScreenPadding.LOW), linearLayout)
            }
            presentComponent(c, linearLayout)
        }
    }

    private fun presentBreadcrumbsComponent(component: BreadcrumbComponent, compat: LinearLayoutCompat) {
        val breadcrumbsView = BreadcrumbsView(brataviaActivity)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The same params object is assigned before the margins are set. Because the view holds
        // that object, the margins still take effect.
        breadcrumbsView.layoutParams = layoutParams
        val margin = compat.resources.getDimensionPixelSize(R.dimen.breadcrumbs_vertical_margin)
        layoutParams.setMargins(0, margin, 0, margin)
        breadcrumbsView.addBreadcrumbs(component, v1Manager?.theme, v1Manager?.primaryFont)
        compat.addView(breadcrumbsView)
    }

    private fun presentTextComponent(component: TextComponent, compat: LinearLayoutCompat) {
        val textView = TextView(brataviaActivity)
        val layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.layoutParams = layoutParams
        // Alignment drives three settings: where the view sits in the parent (layout gravity),
        // where its text sits (gravity) and, on API 17+, textAlignment. CENTER, UNKNOWN and null
        // all centre.
        when(component.alignment) {
            Alignment.RIGHT -> {
                layoutParams.gravity = Gravity.END
                textView.gravity = Gravity.END
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                }
            }
            Alignment.LEFT -> {
                layoutParams.gravity = Gravity.START
                textView.gravity = Gravity.START
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                }
            }
            Alignment.CENTER, Alignment.UNKNOWN, null -> {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                textView.gravity = Gravity.CENTER_HORIZONTAL
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
            }
        }
        val padding = compat.context.resources.getDimensionPixelSize(R.dimen.text_component_padding)
        textView.setPadding(padding, padding, padding, padding)

        val size = getTextComponentSize(component.style)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        // TITLE uses the title font, BOLD uses the primary font in bold, and every other style,
        // including null, uses the plain primary font.
        when(component.style) {
            TextStyle.TITLE -> {
                textView.setTypeface(v1Manager?.titleFont)
            }
            TextStyle.BOLD -> {
                textView.setTypeface(v1Manager?.primaryFont, Typeface.BOLD)
            }
            else -> {
                textView.setTypeface(v1Manager?.primaryFont)
            }
        }
        textView.setTextColor(Color.BLACK)

        // The link callback's argument is parsed into an Action. The click shows the loading
        // screen and sends the whole output map, after the same validation as a button. When no
        // spannable is returned, the plain text is shown.
        val link = TextUtil.createLinkSpannableString(inputText = component.text ?: "", callback = {
            val action = BrataviaActionAdapter().fromJson(it)
            this.handleOnClick(target = action, showLoadingScreen = true, outputMap = buildOutputMap())
        })
        if (link != null) {
            textView.text = link
            // The link spans react to taps only when LinkMovementMethod is installed.
            textView.movementMethod = LinkMovementMethod.getInstance()
            textView.setLinkTextColor(ColorUtil.getLinkColor(v1Manager?.theme, compat.resources))
        } else {
            textView.text = component.text
        }

        compat.addView(textView)
    }

    /**
     * Sizes are in sp: TITLE 26, PARAGRAPH 14, SUBTLE, CONTRAST and MINIMAL 13, and every other
     * style, including BOLD and null, 16.
     */
    private fun getTextComponentSize(style: TextStyle?): Float {
        return when(style) {
            TextStyle.TITLE -> {
                26f
            }
            TextStyle.PARAGRAPH -> {
                14f
            }
            TextStyle.SUBTLE -> {
                13f
            }
            TextStyle.CONTRAST -> {
                13f
            }
            TextStyle.MINIMAL -> {
                13f
            }
            else -> {
                16f
            }
        }
    }

    /**
     * Returns true only when validation passed and the action was handed to v1ActionHandler. On
     * failure, nothing is dispatched and a toast shows the directive's constraints-not-met
     * message, or a built-in default when the directive has none.
     */
    private fun handleOnClick(target: Action?, alternateTarget: Action? = null, showLoadingScreen: Boolean = false, outputMap: Map<String, Any>): Boolean {
        if (validateOutputConstraints()) {
            if (alternateTarget != null) {
                v1ActionHandler.handleOnClickWithAlternateTarget(target, alternateTarget, showLoadingScreen, outputMap)
            } else {
                v1ActionHandler.handleOnClick(target, showLoadingScreen, outputMap)
            }
            return true
        } else {
            Toast.makeText(brataviaActivity, response?.directive?.messages?.constraintsNotMet ?: "Unable to validate output constraints", Toast.LENGTH_SHORT).show()
            return false
        }
    }

    /**
     * Every entry in outputFields is checked. mapNotNull does not stop at the first failure, so
     * each failing radio group is tinted red in one pass. Returns true only when nothing failed; a
     * null outputFields yields false.
     */
    private fun validateOutputConstraints(): Boolean {
        val constraintsNotMet: Map<String, Any>? = outputFields?.mapNotNull {
            val result = validateOutputField(it.key, it.value)
            // The red tint stays until the user taps a button in that group, whose click handler
            // repaints the whole group with the primary color.
            if (radioButtonComponents[it.key] != null && result == false) {
                radioGroups[it.key]?.let { radioGroup ->
                    for (i in 0..radioGroup.childCount - 1) {
                        val child = radioGroup.getChildAt(i)
                        if (child is RadioButton) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                child.buttonTintList = ColorStateList.valueOf(Color.RED)
                            } else {
                                child.highlightColor = Color.RED
                            }
                        }
                    }
                }
            }
            if (!result) {
                it.key to it.value
            } else {
                null
            }
        }?.toMap()

        return constraintsNotMet?.isEmpty() ?: false
    }

    /**
     * Only constraints of a StringOutput with this exact name are checked. No output, another
     * output type or an empty constraint list all count as valid. A TextFieldView is read through
     * textFieldValue; any other value goes through toString.
     */
    private fun validateOutputField(outputFieldKey: String, outputData: Any?): Boolean {
        var result = true
        val outputs = response?.directive?.outputs?.filter {
            it.name != null && it.name == outputFieldKey
        }
        val constraintsNotMet: List<OutputConstraint>? = (outputs?.firstOrNull() as? StringOutput)?.constraints?.filter {
            when (it) {
                OutputConstraint.NOT_EMPTY -> {
                    val data = if (outputData is TextFieldView) {
                        outputData.textFieldValue
                    } else {
                        outputData?.toString() ?: ""
                    }
                    // Fails only for an empty string; whitespace counts as content.
                    data.length <= 0
                }
                // The date constraints use the strict dateFormat. Any exception, whether from bad
                // format, trailing text or an out-of-range day, is logged and counts as a failed
                // constraint.
                OutputConstraint.FORMATTED_DATE -> {
                    var result = false
                    try {
                        val d = if (outputData is TextFieldView) {
                            dateFormat.parse(outputData.textFieldValue)
                        } else {
                            dateFormat.parse(outputData?.toString())
                        }
                        result = d != null
                    } catch (e: Exception) {
                        Log.e("V1ScreenPresenter", "Unable to validate output constraints", e)
                    }
                    !result
                }
                OutputConstraint.SANE_DATE -> {
                    var result = false
                    try {
                        val d = if (outputData is TextFieldView) {
                            dateFormat.parse(outputData.textFieldValue)
                        } else {
                            dateFormat.parse(outputData?.toString())
                        }
                        // The comparison is strict, so a date equal to the cutoff fails, and only
                        // the day after it passes.
                        result = d.time > dateFormat.parse("1900-01-01").time
                    } catch (e: Exception) {
                        Log.e("V1ScreenPresenter", "Unable to validate output constraints", e)
                    }
                    !result
                }
                OutputConstraint.PAST_DATE -> {
                    var result = false
                    try {
                        val d = if (outputData is TextFieldView) {
                            dateFormat.parse(outputData.textFieldValue)
                        } else {
                            dateFormat.parse(outputData?.toString())
                        }
                        // The parsed date is midnight in the local time zone, so today's date
                        // passes as long as the current time is past midnight.
                        result = d.time < System.currentTimeMillis()
                    } catch (e: Exception) {
                        Log.e("V1ScreenPresenter", "Unable to validate output constraints", e)
                    }
                    !result
                }
                // Constraints the client does not recognise never fail.
                OutputConstraint.UNKNOWN -> false
            }
        }

        if (constraintsNotMet?.isNotEmpty() == true) {
            result = false
        }
        return result
    }

    /**
     * Iterates the directive's outputs, not outputFields, so only declared output names are sent.
     * Text fields are read at call time; Strings and lists are passed on as stored; names with no
     * recorded value are left out.
     */
    private fun buildOutputMap(): Map<String, Any> {
        val output = mutableMapOf<String, Any>()
        response?.directive?.outputs?.forEach {
            val field = outputFields?.get(it.name)
            if (field is TextFieldView) {
                output.put(it.name!!, field.textFieldValue)
            } else if (field is String) {
                output.put(it.name!!, field)
            } else if (field is List<*>){
                output.put(it.name!!, field)
            }
        }
        return output
    }
}
