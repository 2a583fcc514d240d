/*
 * Draws a camera-style mask: the whole view is dimmed with half-transparent black except for a
 * centred window, either a circle or a rounded rectangle, outlined with a half-white stroke.
 * setCircleMode and setRectangleMode only set the shape state that onDraw reads on the next draw;
 * they do not call invalidate. drawScanner adds a child line view that slides up and down inside
 * the window, and stopScanner removes that view along with its animator and any pending start.
 */
package com.bratavia.berbixverify.views

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils

import com.bratavia.berbixverify.R

class WindowOverlayView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

  private var circleMode = false
  /**
   * Width-to-height ratio of the rectangular window; zero or less means the window takes the full
   * view height.
   */
  private var ratio = 0F
  private var objectAnimator: ObjectAnimator? = null
  private var animateView: View? = null
  private var scannerStart: Runnable? = null

  val transparentPaint = Paint()
  val semiBlackPaint = Paint()
  val strokePaint = Paint()
  val path = Path()
  private var strokeWidth: Float = 1F

  init {
    initPaints()
    // FrameLayout skips onDraw by default, so without this call the mask would never be drawn.
    setWillNotDraw(false)
  }

  fun initPaints() {
    strokeWidth = resources.getDimension(R.dimen.window_overlay_stroke_width)

    transparentPaint.color = Color.TRANSPARENT
    transparentPaint.strokeWidth = strokeWidth

    // Transparent like transparentPaint, so the drawPath call that uses it leaves no visible mark;
    // the dimming comes from drawColor after clipping.
    semiBlackPaint.color = Color.TRANSPARENT
    semiBlackPaint.strokeWidth = strokeWidth

    strokePaint.color = ColorUtils.setAlphaComponent(Color.WHITE, 128)
    strokePaint.strokeWidth = strokeWidth
    strokePaint.style = Paint.Style.STROKE
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // The clip is undone before the children, such as the scanner line, are drawn.
    canvas.save()
    if (circleMode) {
      drawCircle(canvas)
    } else {
      drawSquare(canvas)
    }
    canvas.restore()
  }

  private fun drawSquare(canvas: Canvas) {
    path.reset()

    val center = Point(width / 2, height / 2)
    // Window width is the smaller side less the margin, capped at the view width. Example: a 1080
    // by 1920 view with a 100 px margin gives min(1080, 980) = 980, and a ratio of 1.5 then gives
    // a height of min(1920, 653.3), so the window spans 653.3 px around the centre.
    val size = Math.min(width, Math.min(width, height) - resources.getDimensionPixelSize(R.dimen.window_overlay_rectangle_margin))
    val left = center.x - size / 2F
    val top = center.y - ((if (ratio > 0) Math.min(height.toFloat(), (size / ratio)) else height.toFloat()) / 2)
    val right = center.x + size / 2F
    val bottom = center.y + ((if (ratio > 0) Math.min(height.toFloat(), (size / ratio)) else height.toFloat()) / 2)
    val rect = RectF(left, top, right, bottom)
    val radius = resources.getDimension(R.dimen.window_overlay_corner_radius)

    path.addRoundRect(rect, radius, radius, Path.Direction.CW)
    // The inverse fill type makes the path cover everything outside the shape, so the clipPath
    // call below limits drawColor to the area around the window.
    path.fillType = Path.FillType.INVERSE_EVEN_ODD

    canvas.drawRoundRect(rect, radius, radius, transparentPaint)
    // The outline is inset by half the stroke width so the whole stroke stays inside the window
    // edge.
    canvas.drawRoundRect(
            RectF(
                    left + (strokeWidth / 2),
                    top + (strokeWidth / 2),
                    right - (strokeWidth / 2),
                    bottom - (strokeWidth / 2)
            ),
            radius, radius, strokePaint
    )

    canvas.drawPath(path, semiBlackPaint)
    canvas.clipPath(path)
    canvas.drawColor(ColorUtils.setAlphaComponent(Color.BLACK, 128))
  }

  private fun drawCircle(canvas: Canvas) {
    // The radius is half the smaller side less the circle margin, so the circle always fits the
    // shorter dimension.
    val radius: Float = (Math.min(width, height) / 2 - resources.getDimension(R.dimen.window_overlay_circle_margin))
    path.reset()
    path.addCircle(width / 2F, height / 2F, radius, Path.Direction.CW)
    path.fillType = Path.FillType.INVERSE_EVEN_ODD

    canvas.drawCircle(width / 2F, height / 2F, radius, transparentPaint)
    canvas.drawCircle(width / 2F, height / 2F, radius - strokeWidth / 2, strokePaint)
    canvas.drawPath(path, semiBlackPaint)
    canvas.clipPath(path)
    canvas.drawColor(ColorUtils.setAlphaComponent(Color.BLACK, 128))
  }

  fun setCircleMode() {
    circleMode = true
  }

  fun setRectangleMode(ratio: Float) {
    circleMode = false
    this.ratio = ratio
  }

  fun drawScanner() {
    // Clears any earlier scanner first so at most one line and one animator are live at a time.
    stopScanner()
    scannerStart = Runnable {
      // Measured inside the runnable, which runs after a 100 ms delay, so the sizes come from the
      // view as it is then; the frame height repeats drawSquare's formula.
      val size = Math.min(width, Math.min(width, height) - resources.getDimensionPixelSize(R.dimen.window_overlay_rectangle_margin))
      val frameHeight = if(ratio > 0) Math.min(height.toFloat(), (size / ratio)) else height.toFloat()

      animateView = View(context)
      animateView?.background = ResourcesCompat.getDrawable(resources, R.drawable.v1_scanner_line, null)

      val layoutParams = FrameLayout.LayoutParams(size - context.resources.getDimensionPixelSize(R.dimen.scanner_animation_margin), context.resources.getDimensionPixelSize(R.dimen.scanner_animation_height))
      layoutParams.gravity = Gravity.CENTER
      animateView?.layoutParams = layoutParams

      // Moves the line from a quarter of the frame height above centre to a quarter below,
      // reversing every 1500 ms without end, so it sweeps the middle half of the window.
      val translation = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(frameHeight / 4), (frameHeight / 4))
      val animation = ObjectAnimator.ofPropertyValuesHolder(animateView, translation)
      animation.interpolator = AccelerateDecelerateInterpolator()
      animation.duration = 1500
      animation.repeatCount = ObjectAnimator.INFINITE
      animation.repeatMode = ObjectAnimator.REVERSE
      animation.start()

      objectAnimator = animation

      addView(animateView)
    }
    postDelayed(scannerStart, 100)
  }

  /**
   * Removes a start still waiting in the queue as well as a running animation, so it works both
   * before and after the runnable fires.
   */
  fun stopScanner() {
    removeCallbacks(scannerStart)
    objectAnimator?.cancel()
    removeView(animateView)
  }

}
