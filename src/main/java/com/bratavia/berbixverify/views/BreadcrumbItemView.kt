/*
 * Renders one breadcrumb step as a counter circle with a label, styled by the step's state. The
 * layout is inflated once in the constructor and its three child views are cached.
 * setBreadCrumbItem then fills in the text and fonts and builds a fresh oval GradientDrawable for
 * the counter background, whose fill, stroke and text colors depend on the state and the theme's
 * breadcrumb color. ACTIVE, DONE and INACTVE each get their own look, and any other state is drawn
 * like INACTVE.
 */
package com.bratavia.berbixverify.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.BreadcrumbItems
import com.bratavia.berbixverify.datatypes.BreadcrumbState
import com.bratavia.berbixverify.datatypes.V1Theme
import com.bratavia.berbixverify.util.ColorUtil

/**
 * It has only a Context constructor, so it is created in code rather than inflated from XML
 * attributes.
 */
internal class BreadcrumbItemView constructor(context: Context) : ConstraintLayout(context)  {

    private var label: TextView
    private var counter: TextView
    private var icon: ImageView

    init{
        // Inflates into this view itself, so the lookups below must come after it.
        inflate(context, R.layout.breadcrumb_item_view, this)
        counter = findViewById(R.id.counter)
        icon = findViewById(R.id.icon)
        label = findViewById(R.id.label)
    }

    fun setBreadCrumbItem(breadcrumbItem: BreadcrumbItems, theme: V1Theme?, primaryFont: Typeface?) {
        this.label.text = breadcrumbItem.label
        this.counter.text = breadcrumbItem.counter
        // A null typeface keeps the default family and applies only the bold style.
        this.label.setTypeface(primaryFont, Typeface.BOLD)
        this.counter.setTypeface(primaryFont, Typeface.BOLD)

        // Every state's circle drawable is sized to this dimension.
        val size = resources.getDimensionPixelSize(R.dimen.breadcrumb_circle_size)

        when (breadcrumbItem.state) {
            BreadcrumbState.ACTIVE -> {
                this.counter.setTextColor(ColorUtil.getReadableColor(resources.getColor(R.color.v1_color_gray200)))
                val drawable =
                    (GradientDrawable()).apply {
                        this.shape = GradientDrawable.OVAL
                        this.setSize(size, size)
                        this.setColor(resources.getColor(R.color.v1_color_gray200))
                        val color = ColorUtil.getBreadcrumbColor(theme, resources)
                        // Only the active step gets an 8-pixel ring in the breadcrumb color; the
                        // other states use a 4-pixel black ring, and stroke widths are raw pixels.
                        this.setStroke(8, color)
                    }
                // The label takes the breadcrumb color only when getReadableColor returns white
                // for it; for any other result the label is black.
                this.label.setTextColor(ColorStateList.valueOf(
                        if (Color.WHITE != ColorUtil.getReadableColor(
                                ColorUtil.getBreadcrumbColor(theme, resources)
                            )
                        ) {
                            Color.BLACK
                        } else ColorUtil.getBreadcrumbColor(theme, resources)))
                this.counter.background = drawable
            }
            BreadcrumbState.DONE -> {
                (ColorUtil.getReadableColor(
                    ColorUtil.getBreadcrumbColor(theme, resources)
                )).let {
                    icon.visibility = VISIBLE
                    // imageTintList exists only from API 21, so on older versions the icon keeps
                    // its own colors.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        icon.imageTintList = ColorStateList.valueOf(it)
                    }
                }
                // A done step shows the icon in place of its counter text.
                this.counter.text = ""
                val drawable =
                    (GradientDrawable()).apply {
                        this.shape = GradientDrawable.OVAL
                        this.setSize(size, size)
                        // Unlike the other states, the done circle is filled with the breadcrumb
                        // color itself.
                        this.setColor(ColorUtil.getBreadcrumbColor(theme, resources))
                        this.setStroke(4, Color.BLACK)
                    }
                this.label.setTextColor(ColorStateList.valueOf(Color.BLACK))
                this.counter.background = drawable
            }
            BreadcrumbState.INACTVE -> {
                this.counter.setTextColor(ColorUtil.getReadableColor(resources.getColor(R.color.v1_color_gray200)))
                val drawable =
                    (GradientDrawable()).apply {
                        this.shape = GradientDrawable.OVAL
                        this.setSize(size, size)
                        this.setColor(resources.getColor(R.color.v1_color_gray200))
                        this.setStroke(4, Color.BLACK)
                    }
                this.label.setTextColor(ColorStateList.valueOf(Color.BLACK))
                this.counter.background = drawable
            }
            else -> {
                this.counter.setTextColor(ColorUtil.getReadableColor(resources.getColor(R.color.v1_color_gray200)))
                val drawable =
                    (GradientDrawable()).apply {
                        this.shape = GradientDrawable.OVAL
                        this.setSize(size, size)
                        this.setColor(resources.getColor(R.color.v1_color_gray200))
                        this.setStroke(4, Color.BLACK)
                    }
                this.label.setTextColor(ColorStateList.valueOf(Color.BLACK))
                this.counter.background = drawable
            }
        }
    }
}
