/*
 * Shows one tappable icon with a caption, plus a loading spinner that can take the icon's place.
 * The constructor inflates and centers the child views, and setIconButtonContent then fills them
 * in. It colors the icon background, the icon and the spinner from the theme through ColorUtil,
 * sets the caption and typeface, and wires the click. A click swaps the icon for the spinner and
 * passes the view to the caller's callback, whose Boolean result decides whether the swap stays.
 */
package com.bratavia.berbixverify.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.IconButtonComponent
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.util.ColorUtil
import com.bratavia.berbixverify.util.IconUtil

/** Individual custom view that displays the content associated with [IconButtonComponent]. */
@SuppressLint("ViewConstructor")
class IconButtonView(context: Context) : LinearLayoutCompat(context) {

    val iconButtonIcon: AppCompatImageButton
    val iconButtonText: TextView
    val iconButtonLoadingProgressBar: ProgressBar

    /**
     * Inflating with this as root adds the layout's children to this view, so the findViewById
     * lookups below only work after it.
     */
    init {
        inflate(context, R.layout.icon_button_view, this)
        iconButtonIcon = findViewById(R.id.icon_button_icon)
        iconButtonText = findViewById(R.id.icon_button_text)
        iconButtonLoadingProgressBar = findViewById(R.id.loading_progress_bar)

        // Wrap-content with center gravity keeps the button at its natural size and centered in a
        // parent LinearLayout, while gravity on this view centers its own children.
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }
        gravity = Gravity.CENTER
        orientation = LinearLayout.VERTICAL
    }

    fun setIconButtonContent(
        component: IconButtonComponent,
        theme: V1Theme?,
        typeface: Typeface?,
        callback: (view: View) -> Boolean
    ) {
        iconButtonIcon.scaleType = ImageView.ScaleType.FIT_CENTER
        iconButtonIcon.setImageDrawable(
            IconUtil.createVectorIcon(
                iconButtonIcon.resources,
                component.icon
            )
        )
        // A ColorStateList uses the first state set that matches, so a pressed button, which is
        // also enabled, gets primary and an unpressed enabled one gets secondary.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_enabled)
        )
        val colors = intArrayOf(
            ColorUtil.getPrimaryColor(theme, resources),
            ColorUtil.getSecondaryColor(theme, resources)
        )
        ViewCompat.setBackgroundTintList(iconButtonIcon, ColorStateList(states, colors))

        val background = iconButtonIcon.background
        // A GradientDrawable background gets a gray outline on every API level, but the state
        // colors move onto the drawable itself only from Lollipop, where setColor accepts a
        // ColorStateList.
        if (background is GradientDrawable) {

            background.setStroke(
                resources.getDimensionPixelSize(R.dimen.icon_button_stroke),
                resources.getColor(R.color.v1_color_gray500)
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The tint is cleared so it does not paint over the fill colors set next.
                ViewCompat.setBackgroundTintList(iconButtonIcon, null)
                background.setColor(
                    ColorStateList(
                        states,
                        intArrayOf(
                            ColorUtil.getPrimaryColor(theme, resources),
                            ColorUtil.getSecondaryColor(
                                theme,
                                resources
                            )
                        )
                    )
                )
            }
        }
        val icon = component.icon
        // Each icon state takes the readable color for the matching fill, so the glyph contrasts
        // with its background; an absent icon or one flagged keepOriginalColor keeps its own
        // colors.
        if (icon != null && !icon.keepOriginalColor) {
            val iconColors = intArrayOf(
                ColorUtil.getReadableColor(ColorUtil.getPrimaryColor(theme, resources)),
                ColorUtil.getReadableColor(ColorUtil.getSecondaryColor(theme, resources))
            )
            ImageViewCompat.setImageTintList(
                iconButtonIcon,
                ColorStateList(states, iconColors)
            )
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconButtonLoadingProgressBar.indeterminateTintList =
                ColorStateList.valueOf(ColorUtil.getPrimaryColor(theme, resources))
        }
        iconButtonText.text = component.label
        iconButtonText.typeface = typeface

        // A true result leaves the spinner showing and the icon gone, and nothing in this class
        // brings the icon back after that.
        iconButtonIcon.setOnClickListener {
            iconButtonLoadingProgressBar.visibility = View.VISIBLE
            iconButtonIcon.visibility = View.GONE
            if (!callback(it)) {
                iconButtonLoadingProgressBar.visibility = View.GONE
                iconButtonIcon.visibility = View.VISIBLE
            }
        }
    }
}
