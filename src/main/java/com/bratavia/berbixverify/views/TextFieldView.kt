/*
 * Renders one labelled form input, either free text or a date picked from a dialog, and marks it
 * valid or invalid. A caller creates the view, calls setupComponent once with the component, font,
 * any prior output and a validation callback, then reads textFieldValue. setupComponent fills the
 * field from the StringOutput's initial value, applies the first validity state, and adds a
 * watcher that re-runs the callback on every text change. In date mode the picker writes through
 * setDateToEditText, which keeps selectedDate and the shown text in step.
 */
package com.bratavia.berbixverify.views

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ImageViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.Icon
import com.bratavia.berbixverify.datatypes.Output
import com.bratavia.berbixverify.datatypes.StringOutput
import com.bratavia.berbixverify.datatypes.TextFieldComponent
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.util.IconUtil

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

@SuppressLint("ViewConstructor")
class TextFieldView(context: Context) : ConstraintLayout(context) {
  /**
   * Set only by setupComponent; setupValidState and textFieldValue read it, so either throws an
   * uninitialized-property error if used before setupComponent has run.
   */
  private lateinit var textScreenComponent: TextFieldComponent

  /**
   * Runs before the property initializers below because Kotlin executes init blocks and
   * initializers in source order; the layout must be inflated first or the findViewById calls
   * would find no views.
   */
  init {
    inflate(context, R.layout.text_field_view, this)
    val bottomPadding = resources.getDimensionPixelSize(R.dimen.text_field_view_padding_bottom)
    setPadding(0, 0, 0, bottomPadding)
  }

  private val textInput: EditText = findViewById(R.id.text_field)
  private val labelView: TextView = findViewById(R.id.label)
  private val iconView: ImageView = findViewById(R.id.icon_field)

  /**
   * Replaced only when setupComponent receives a StringOutput; any other output leaves the earlier
   * value, which is null at first.
   */
  var stringOutput: StringOutput? = null
  private val calendarFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
  private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
  /**
   * Starts at the current time, so the picker opens on today until a date has been parsed into it.
   */
  private var selectedDate: Calendar = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }

  /**
   * Forwards to the input rather than the layout; in date mode setupComponent installs the picker
   * listener on the same input, so whichever listener is set last wins.
   */
  override fun setOnClickListener(l: OnClickListener?) {
    textInput.setOnClickListener(l)
  }

  fun setupComponent(
    component: TextFieldComponent,
    v1Theme: V1Theme?,
    primaryFont: Typeface?,
    output: Output?,
    validateOutputMethod: () -> Boolean) {
    textScreenComponent = component

    when (output) {
      is StringOutput -> stringOutput = output
    }

    labelView.text = component.label
    labelView.setTypeface(primaryFont, Typeface.BOLD)
    textInput.typeface = primaryFont

    when (component.inputType) {
      INPUT_TYPE_DATE -> {
        // Blocks keyboard focus and long-press editing so the date can only come from the picker.
        textInput.isFocusableInTouchMode = false
        textInput.isLongClickable = false

        stringOutput?.initialValue?.let {
          setDateToEditText(it)
        }

        iconView.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_baseline_calendar_today_24, null))

        textInput.setOnClickListener {
          // The picker reports a zero-based month, hence the +1 to match the yyyy-MM-dd pattern
          // that setDateToEditText parses; the dialog opens at selectedDate.
          DatePickerDialog(context, { _, year, month, dayOfMonth ->
            setDateToEditText(String.format("%s-%s-%s", year, month + 1, dayOfMonth))
          }, selectedDate[Calendar.YEAR], selectedDate[Calendar.MONTH], selectedDate[Calendar.DAY_OF_MONTH]).show()
        }
      }

      else -> {
        textInput.hint = component.placeholder
        textInput.text = Editable.Factory.getInstance().newEditable(
          stringOutput?.initialValue ?: ""
        )
      }
    }

    // setup initial state
    setupValidState(validateOutputMethod())
    // setup listener
    textInput.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {

      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

      }

      // The initial text was set before this watcher was added, so the explicit call above covers
      // it; from here on, each edit, including one made by setDateToEditText, revalidates.
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        setupValidState(validateOutputMethod())
      }

    })
  }

  /**
   * Swaps the input background for both types, but the icon differs: date fields keep the calendar
   * icon and only change its tint between black and red, while text fields hide the icon when
   * valid and show a red info icon when not.
   */
  private fun setupValidState(valid: Boolean) {
    if (valid) {
      textInput.setBackgroundResource(R.drawable.v1_input_background)
    } else {
      textInput.setBackgroundResource(R.drawable.v1_input_background_validation_failed)
    }

    when (textScreenComponent.inputType) {
      INPUT_TYPE_DATE -> {
        if (valid) {
          ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(Color.BLACK))
        } else {
          ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(Color.RED))
        }
      }

      else -> {
        if (valid) {
          iconView.visibility = GONE
        } else {
          iconView.visibility = VISIBLE

          iconView.setImageDrawable(IconUtil.createVectorIcon(resources, Icon.INFO))
          ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(Color.RED))
        }
      }
    }
  }

  /**
   * For dates this returns selectedDate as yyyy-MM-dd rather than the locale's short text shown in
   * the field; an empty field gives an empty string.
   */
  val textFieldValue: String get() = when(textScreenComponent.inputType) {
    INPUT_TYPE_DATE -> if (textInput.text.isEmpty()) "" else dateFormat.format(selectedDate.time)
    else -> textInput.text.toString()
  }

  /**
   * Expects yyyy-MM-dd input; on success it stores the parsed date and shows it in the locale's
   * short format, and on a parse failure it logs the exception and leaves both the field and
   * selectedDate unchanged.
   */
  internal fun setDateToEditText(value: String) {
    try {
      dateFormat.parse(value)?.let {
        selectedDate.time = it
        textInput.text = Editable.Factory.getInstance().newEditable(calendarFormat.format(it))
      }
    } catch (e: Exception) {
      Log.e(TextFieldView::class.java.simpleName, "Unable to set date to edit text", e)
    }
  }

  companion object {
    private const val INPUT_TYPE_DATE = "date"
  }
}
