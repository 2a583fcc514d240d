/*
 * Builds a vector drawable from an Icon's drawable resource, returning null when there is none.
 */
package com.bratavia.berbixverify.util

import android.content.res.Resources
import android.util.Log
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bratavia.berbixverify.datatypes.Icon

internal sealed class IconUtil {
    companion object {

        fun createVectorIcon(resources: Resources, icon: Icon?): VectorDrawableCompat? {
            return if (icon?.drawable != null) {
                VectorDrawableCompat.create(resources, icon.drawable, null)
            } else {
                // Logs only when an icon was given without a drawable; a null icon returns null
                // silently.
                icon?.let {
                    Log.e("IconUtil", "UNKNOWN DRAWABLE $it")
                }
                null
            }
        }
    }
}
