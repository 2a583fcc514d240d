/*
 * A spinner adapter that restyles both the closed view and each dropdown row with the V1 manager's
 * primary font.
 */
package com.bratavia.berbixverify.presenters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.bratavia.berbixverify.managers.V1Manager

/** A spinner adapter whose rows use the flow's primary font, when one was loaded. */
internal class DropdownArrayAdapter(
    context: Context,
    resource: Int,
    items: List<String>,
    private val v1Manager: V1Manager?
) : ArrayAdapter<String>(context, resource, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        applyFont(super.getView(position, convertView, parent))

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        applyFont(super.getDropDownView(position, convertView, parent))

    /**
     * Leaves the view unchanged when there is no manager or no font, or when the row is not itself
     * a TextView, as with a layout whose root is a container.
     */
    private fun applyFont(view: View): View {
        v1Manager?.primaryFont?.let { (view as? TextView)?.typeface = it }
        return view
    }
}
