/*
 * Turns a spinner into a multi-select picker. setItems stores the labels, a default text and a
 * callback, and performClick opens a checkbox dialog. Both OK and cancel end in onCancel, which
 * writes the chosen labels into the spinner and reports the selection. setItems has to run before
 * the first click, because the later steps read items and listener.
 */
package com.bratavia.berbixverify.views

import android.content.Context
import android.content.DialogInterface
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

class MultiSpinner(
    context: Context, mode: Int
) : AppCompatSpinner(context, mode), DialogInterface.OnMultiChoiceClickListener,
    DialogInterface.OnCancelListener {
    private var items: List<String>? = null
    private var defaultText: String? = null
    private var listener: ((Set<Int>) -> Unit)? = null
    var selected: MutableSet<Int> = mutableSetOf()
    private var adapter: ArrayAdapter<String?>? = null

    /**
     * which is the item's index in items, so selected holds indices rather than labels, and a
     * repeated check adds nothing.
     */
    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        if (isChecked) {
            selected.add(which)
        } else {
            selected.remove(which)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        // refresh text on spinner
        val spinnerBuffer = StringBuffer()
        // Labels join in insertion order of the set, so checking index 2 then 0 of ["A","B","C"]
        // shows "C, A".
        for (spinnerSelected in selected) {
            if (spinnerBuffer.isNotEmpty()) {
                spinnerBuffer.append(", ")
            }
            spinnerBuffer.append(items!![spinnerSelected])
        }
        var spinnerText = spinnerBuffer.toString()
        // With nothing selected the spinner shows the default text, or an empty string if none was
        // given.
        if (spinnerBuffer.isEmpty()) {
            spinnerText = defaultText ?: ""
        }
        setAdapter(ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, arrayOf(spinnerText)))
        listener!!.invoke(selected)
    }

    override fun performClick(): Boolean {
        val builder = AlertDialog.Builder(context)

        builder.setMultiChoiceItems(
            items!!.toTypedArray(),
            items!!.mapIndexed { index, _ -> index in selected }.toBooleanArray(),
            this
        )

        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            // cancelling triggers onCancel, which refreshes the spinner text
            dialog.cancel()
        }

        builder.setOnCancelListener(this)
        builder.show()
        return true
    }

    fun setItems(items: List<String>, allText: String?, callback: (Set<Int>) -> Unit) {
        this.items = items
        defaultText = allText
        this.listener = callback
        // New items start with no selection, and the spinner shows the default text until the
        // dialog next closes.
        selected = mutableSetOf()
        adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, arrayOf(defaultText))
        setAdapter(adapter)
    }
}
