/*
 * Builds a breadcrumb trail from a BreadcrumbComponent, creating one BreadcrumbItemView per item
 * and a dotted spacer between neighbours. Items go into one inflated layout and spacers into a
 * separate one. isFirst persists across calls, so repeated addBreadcrumbs calls keep placing
 * spacers between items without adding a leading one.
 */
package com.bratavia.berbixverify.views

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.BreadcrumbComponent
import com.bratavia.berbixverify.datatypes.V1Theme

internal class BreadcrumbsView constructor(context: Context) : FrameLayout(context){

    private var breadcrumbLayout : LinearLayoutCompat?
    private var spacerLayout : LinearLayoutCompat?
    var isFirst: Boolean

    init{
        inflate(context, R.layout.breadcrumbs_view, this)
        this.breadcrumbLayout = findViewById(R.id.breadcrumb_layout)
        this.spacerLayout = findViewById(R.id.spacer_layout)
        // In a LinearLayout parent it fills the width, wraps its height, is centred horizontally
        // and takes weight 1.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER_HORIZONTAL
            this.weight = 1F
        }
        isFirst = true
    }

    fun addBreadcrumbs(component: BreadcrumbComponent, theme: V1Theme?, primaryFont: Typeface?) {
        for (breadCrumb in component.items) {
            // No spacer goes before the first item, and each later item is preceded by one, so n
            // items get n-1 spacers.
            if(!isFirst){
                addSpacerView()
            }
            val breadcrumbItemView = BreadcrumbItemView(context)
            breadcrumbItemView.setBreadCrumbItem(breadCrumb, theme, primaryFont)
            breadcrumbLayout?.addView(breadcrumbItemView)
            isFirst = false
        }
    }

    private fun addSpacerView(){
        val spacerView = ImageView(context)
        val defaultBreadcrumbSize = resources.getDimensionPixelSize(R.dimen.breadcrumb_circle_size)
        val breadcrumbSpacerWidth = resources.getDimensionPixelSize(R.dimen.breadcrumbs_spacer_width)
        val breadcrumbSpacerPadding = resources.getDimensionPixelSize(R.dimen.breadcrumbs_spacer_padding)
        // Width is circle size plus spacer width minus twice the spacer padding; for a 24px
        // circle, 40px width and 8px padding that is 48px.
        val lp = LinearLayout.LayoutParams((defaultBreadcrumbSize + breadcrumbSpacerWidth - breadcrumbSpacerPadding * 2), LinearLayout.LayoutParams.WRAP_CONTENT)
        // Half a circle of padding on each side, 12px in that example, leaves the drawable the
        // remaining width.
        val padding = defaultBreadcrumbSize/2
        spacerView.layoutParams = lp
        spacerView.setPadding(padding, 0, padding, 0)
        spacerView.minimumHeight = resources.getDimensionPixelSize(R.dimen.breadcrumb_circle_size)
        spacerView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.breadcrumb_spacer_dotted, null))
        // Draws this spacer in software instead of with hardware acceleration.
        spacerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        spacerLayout?.addView(spacerView)
    }
}
