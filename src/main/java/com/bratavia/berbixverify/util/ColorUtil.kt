/*
 * Resolves theme colors. Each one falls back to a bundled resource color when the theme or the
 * value is missing, and link and breadcrumb fall back to the primary color first.
 */
package com.bratavia.berbixverify.util

import android.content.res.Resources
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.V1Theme

internal sealed class ColorUtil {
    companion object {

        fun getPrimaryColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.primary ?: ResourcesCompat.getColor(resources, R.color.v1_color_primary, null)
        }

        fun getLinkColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.link ?: getPrimaryColor(theme, resources)
        }

        fun getBreadcrumbColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.breadcrumb ?: getPrimaryColor(theme, resources)
        }

        fun getSecondaryColor(theme: V1Theme?, resources: Resources): Int {
            return theme?.colors?.secondary ?: ResourcesCompat.getColor(resources, R.color.v1_color_secondary, null)
        }

        /**
         * Chooses black on light backgrounds: white (luminance 1.0) gives black, while a color at
         * exactly 0.5 gives white because the test is strict.
         */
        fun getReadableColor(inputColor: Int): Int {
            return if (ColorUtils.calculateLuminance(inputColor) > 0.5) Color.BLACK else Color.WHITE
        }
    }
}
