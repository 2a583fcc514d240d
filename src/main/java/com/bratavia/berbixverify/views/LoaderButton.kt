/*
 * Pairs a button with a progress bar in an XML-declared layout so that the two can swap places
 * while work runs. The constructor reads the LoaderButton styled attributes, applies text, text
 * color, text size and loader color to the inflated children, then recycles the array. Click
 * listeners set on this view go to the inner button, and startLoading and stopLoading toggle which
 * child shows.
 */
package com.bratavia.berbixverify.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.bratavia.berbixverify.R

class LoaderButton(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {
    private val button: AppCompatButton
    private val loader: ProgressBar

    init {
        inflate(context, R.layout.loader_button, this)
        val attributes: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LoaderButton
        )

        button = findViewById(R.id.internalButton)
        loader = findViewById(R.id.progressBar)

        button.text = attributes.getString(R.styleable.LoaderButton_text)
        // A missing textColor or loaderColor attribute falls back to 0, which is fully
        // transparent.
        button.setTextColor(attributes.getColor(R.styleable.LoaderButton_textColor, 0))
        // `getDimension` returns the text size already converted to pixels.
        button.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            attributes.getDimension(R.styleable.LoaderButton_textSize, 14f)
        )
        loader.indeterminateDrawable.setColorFilter(
            attributes.getColor(R.styleable.LoaderButton_loaderColor, 0),
            PorterDuff.Mode.SRC_IN
        )


        val loaderColor = attributes.getColor(R.styleable.LoaderButton_loaderColor, 0)
        loader.indeterminateDrawable.setColorFilter(loaderColor, PorterDuff.Mode.SRC_ATOP)

        // The TypedArray must be recycled after its last read and not used afterwards.
        attributes.recycle()
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        button.setOnClickListener(listener)
    }

    fun startLoading() {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the view holds its
        // size while the loader shows.
        button.visibility = View.INVISIBLE
        loader.visibility = View.VISIBLE
    }

    fun stopLoading() {
        button.visibility = View.VISIBLE
        loader.visibility = View.INVISIBLE
    }
}
