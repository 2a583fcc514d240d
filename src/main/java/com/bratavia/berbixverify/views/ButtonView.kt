/*
 * Wraps a themed Button with a progress bar that replaces the label while a click is being
 * handled. setupButton styles the button from a ButtonComponent, picking the normal or alternate
 * label and icon, and installs a click listener that switches to the loading state and calls the
 * caller's callback. When the callback returns false, setupButton runs again with the same
 * arguments to restore the label, icon and listener, and the spinner is hidden. When it returns
 * true, the button stays in the loading state. Text, icon tint and spinner share one readable
 * color chosen over the background color.
 */
package com.bratavia.berbixverify.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.ButtonComponent
import com.bratavia.berbixverify.datatypes.ButtonStyle
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.util.ColorUtil
import com.bratavia.berbixverify.util.IconUtil

class ButtonView constructor(context: Context) : FrameLayout(context) {

    val button: Button
    /**
     * Made visible by a click and hidden again only when the callback returns false.
     */
    val iconButtonLoadingProgressBar: ProgressBar

    init{
        inflate(context, R.layout.button_view, this)
        button = findViewById(R.id.button)
        iconButtonLoadingProgressBar = findViewById(R.id.loading_progress_bar)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER
        }
    }

    fun setupButton(
        component: ButtonComponent,
        theme: V1Theme?,
        typeface: Typeface?,
        useFallbackAction: Boolean,
        callback: (View)  -> Boolean
    ) {
        button.gravity = Gravity.CENTER
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        button.setPadding(
            resources.getDimensionPixelSize(R.dimen.button_component_padding),
            resources.getDimensionPixelSize(R.dimen.button_component_padding),
            resources.getDimensionPixelSize(R.dimen.button_component_padding),
            resources.getDimensionPixelSize(R.dimen.button_component_padding)
        )
        button.isAllCaps = false

        val drawable: VectorDrawableCompat?
        if (useFallbackAction) {
            button.text = component.alternateLabel
            drawable =
                IconUtil.createVectorIcon(resources, component.alternateIcon)
        } else {
            button.text = component.label
            drawable = IconUtil.createVectorIcon(resources, component.icon)
        }
        val iconSize = button.resources.getDimensionPixelSize(R.dimen.button_compound_drawable_icon_size)
        // setCompoundDrawables uses the bounds set here, so the icon is drawn as an iconSize
        // square, and a null icon leaves the button without one.
        drawable?.setBounds(0, 0, iconSize, iconSize)
        button.setCompoundDrawables(drawable, null, null, null)
        button.compoundDrawablePadding =
            resources.getDimensionPixelSize(R.dimen.button_compound_drawable_padding)
        button.setOnClickListener { v ->
            button.text = null
            button.setCompoundDrawables(null, null, null, null)
            // Pins the current width and height before the label disappears, so the empty button
            // keeps its size while the spinner shows; the pinned size stays after a restore.
            button.layoutParams.width = button.width
            button.layoutParams.height = button.height
            iconButtonLoadingProgressBar.visibility = VISIBLE
            // A false result means the action did not proceed, and setupButton then overwrites the
            // text, icon, colors and this listener in place.
            if(!callback(v)){
                setupButton(component, theme, typeface, useFallbackAction, callback)
                iconButtonLoadingProgressBar.visibility = GONE
            }
        }

        val textColor: ColorStateList
        val backgroundColor: ColorStateList
        // SECONDARY uses the secondary color, while PRIMARY and any other style use the primary
        // color.
        when (component.style) {
            ButtonStyle.PRIMARY -> {
                (ColorUtil.getReadableColor(ColorUtil.getPrimaryColor(theme, resources))).let {
                    textColor = ColorStateList.valueOf(it)
                    backgroundColor = ColorStateList.valueOf(ColorUtil.getPrimaryColor(theme, resources))
                    // indeterminateTintList exists only from API 21, so older devices keep the
                    // default spinner color.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconButtonLoadingProgressBar.indeterminateTintList = ColorStateList.valueOf(it)
                    }
                }
            }
            ButtonStyle.SECONDARY -> {
                (ColorUtil.getReadableColor(
                    ColorUtil.getSecondaryColor(theme, resources)
                )).let {
                    textColor = ColorStateList.valueOf(it)
                    backgroundColor = ColorStateList.valueOf(ColorUtil.getSecondaryColor(theme, resources))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconButtonLoadingProgressBar.indeterminateTintList = ColorStateList.valueOf(it)
                    }
                }
            }
            else -> {
                (ColorUtil.getReadableColor(ColorUtil.getPrimaryColor(theme, resources))).let {
                    textColor = ColorStateList.valueOf(it)
                    backgroundColor = ColorStateList.valueOf(ColorUtil.getPrimaryColor(theme, resources))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iconButtonLoadingProgressBar.indeterminateTintList = ColorStateList.valueOf(it)
                    }
                }
            }
        }

        button.setTypeface(typeface)
        button.setTextColor(textColor)

        // Checks the icon that is showing: the alternate one under the fallback action.
        val icon = if (useFallbackAction) component.alternateIcon else component.icon
        if (icon != null) {
            // Icons flagged keepOriginalColor stay untinted, and all others take the text color.
            if (!icon.keepOriginalColor) TextViewCompat.setCompoundDrawableTintList(button, textColor)
        }
        // Tints the existing background rather than replacing it, so the style color follows the
        // background drawable's shape.
        ViewCompat.setBackgroundTintList(button, backgroundColor)
    }
}
