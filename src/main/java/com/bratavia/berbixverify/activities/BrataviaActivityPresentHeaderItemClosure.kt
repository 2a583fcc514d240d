/*
 * Downloads a header logo on a worker thread and attaches it to a TextView. If there is no logo it
 * does nothing. Otherwise it decodes the image from the URL the activity builds, sizes it as a
 * logo_size square, and posts to the main thread to cache it in logoMap and set it as the start
 * compound drawable with logo_padding. Any exception during the download is logged, and the view
 * is left unchanged.
 */
package com.bratavia.berbixverify.activities

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.widget.TextView
import com.bratavia.berbixverify.R
import com.bratavia.berbixverify.datatypes.HeaderContent
import java.net.URL

internal class BrataviaActivityPresentHeaderItemClosure(
    private val activity: BrataviaActivity,
    private val headerContent: HeaderContent,
    private val textView: TextView
) : Runnable {

    override fun run() {
        val logo = headerContent.logo ?: return
        try {
            val imageResponse = BitmapFactory.decodeStream(URL(activity.buildLogoUrl(logo)).openConnection().getInputStream())
            activity.resources?.let { res ->
                val shrunkDrawable = BitmapDrawable(res, imageResponse)
                val drawableSize = res.getDimensionPixelSize(R.dimen.logo_size)
                // setCompoundDrawables uses the drawable's own bounds, so without this call the
                // logo would have empty bounds and would not show.
                shrunkDrawable.setBounds(0, 0, drawableSize, drawableSize)
                activity.runnableHandler.post {
                    activity.logoMap[logo] = shrunkDrawable
                    textView.compoundDrawablePadding =
                        activity.resources.getDimensionPixelSize(R.dimen.logo_padding)
                    textView.setCompoundDrawables(shrunkDrawable, null, null, null)
                }
            }
        } catch (e: Exception) {
            Log.w("BrataviaActivity", "Unable to download logo image", e)
        }
    }
}
