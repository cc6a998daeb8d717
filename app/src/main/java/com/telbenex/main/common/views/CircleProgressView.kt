/*
 * Draws a circular progress ring: a full circle in the track color, with an arc in the progress
 * color drawn over it from the top, clockwise, in proportion to progress/maxProgress. Colors,
 * stroke width, progress and maximum come from the view's styled attributes. The paints and arc
 * bounds are built on the first draw and reused after that. setProgress clamps the value and
 * triggers a redraw.
 */
package com.telbenex.main.common.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.telbenex.main.R

class CircleProgressView : View {

  private var trackPaint: Paint? = null
  private var progressPaint: Paint? = null

  private var arcBounds: RectF? = null

  /**
   * Fallback stroke width in pixels, used when the stroke attribute is absent.
   */
  private val defaultStrokeWidth = 6

  private var progress: Int = 0
  private val maxProgress: Int
  private val trackColor: Int
  private val progressColor: Int

  private val strokeWidth: Int

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    val array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
    progress = array.getInt(1, 0)
    maxProgress = array.getInt(0, 100)
    trackColor = array.getColor(
        3,
        resources.getColor(R.color.progressBarColor)
    )
    progressColor = array.getColor(
        4,
        resources.getColor(R.color.progressBarSelectColor)
    )
    strokeWidth = array.getDimensionPixelSize(
        2,
        defaultStrokeWidth)
    array.recycle()
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Width alone sets both center coordinates, and the radius leaves room for the stroke; width
    // 200 and stroke 6 give center 100 and radius 94.
    val centerCircle = width / 2

    val radius = centerCircle - strokeWidth

    canvas.drawCircle(
        centerCircle.toFloat(), centerCircle.toFloat(), radius.toFloat(), getCirclePaint())

    val progressPaint = getProgressPaint()
    // Starts at -90 degrees (12 o'clock); progress 25 of max 100 sweeps 90 degrees.
    canvas.drawArc(
        getArcBounds(centerCircle, radius),
        -90f,
        360 * (progress / maxProgress.toFloat()),
        false,
        progressPaint)
  }

  /**
   *
   * @return the paint to draw the track of the circle progress bar
   */
  private fun getCirclePaint(): Paint {
    if (trackPaint == null) {
      trackPaint = Paint()
      trackPaint!!.isAntiAlias = true
      trackPaint!!.color = trackColor
      trackPaint!!.style = Paint.Style.STROKE
      trackPaint!!.strokeWidth = strokeWidth.toFloat()
    }

    return trackPaint as Paint
  }

  /**
   *
   * @param centerCircle the center of the circle in the view
   * @param radius the radius of the circle
   * @return the rect bounds for the circle
   */
  private fun getArcBounds(centerCircle: Int, radius: Int): RectF {
    // Filled on the first call and returned as is on later calls.
    if (arcBounds == null) {
      arcBounds = RectF()
      arcBounds!!.left = (centerCircle - radius).toFloat()
      arcBounds!!.top = (centerCircle - radius).toFloat()
      arcBounds!!.right = (centerCircle + radius).toFloat()
      arcBounds!!.bottom = (centerCircle + radius).toFloat()
    }
    return arcBounds as RectF
  }

  /**
   *
   * @return the paint to draw the progress of the circle progress bar
   */
  private fun getProgressPaint(): Paint {
    if (progressPaint == null) {
      progressPaint = Paint()
      progressPaint!!.isAntiAlias = true
      progressPaint!!.color = progressColor
      progressPaint!!.style = Paint.Style.STROKE
      progressPaint!!.strokeWidth = strokeWidth.toFloat()
    }

    return progressPaint as Paint
  }

  fun setProgress(progress: Int) {
    // Clamps into 0..maxProgress: with max 100, -5 stores 0 and 150 stores 100.
    if (progress < 0) {
      this.progress = 0
    } else if (progress > maxProgress) {
      this.progress = maxProgress
    } else {
      this.progress = progress
    }
    // Schedules onDraw so the new sweep is shown.
    invalidate()
  }
}
