package com.telbenex.main.photo.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * Crop view: the image can be pinch-zoomed and dragged under a square window as wide as the view
 * that starts topMaskHeight from the top; the parts outside the window are darkened.
 */
class TouchPinchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    /**
     * Layout, pinch and drag all change this one matrix. onLayout rebuilds it with setScale, so
     * any layout pass drops the user's zoom and pan.
     */
    private val drawMatrix = Matrix()
    private val maskPaint = Paint().apply { color = 0x99000000.toInt() }
    private var topMaskHeight = 0
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Scaling about the focus point keeps the spot under the fingers still while the image
            // grows or shrinks, by 10% for a factor of 1.1.
            drawMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            setImageMatrix(drawMatrix)
            return true
        }
    })

    init {
        // With MATRIX, ImageView draws through imageMatrix instead of fitting the image itself.
        // Without it the matrix set here is not used.
        scaleType = ScaleType.MATRIX
    }

    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun setTopMaskHeight(height: Int) {
        topMaskHeight = height
    }

    /**
     * Fits the image to cover the window, centred on it, times the scale set.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val d = drawable ?: return
        if (d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        val side = width.toFloat()
        // The larger ratio makes the shorter image side fill the window. For a 1080 wide view and
        // a 2000x1000 image, fit is max(0.54, 1.08) = 1.08, giving 2160x1080 with an x offset of
        // -540.
        val fit = Math.max(side / d.intrinsicWidth, side / d.intrinsicHeight) * scale
        drawMatrix.setScale(fit, fit)
        drawMatrix.postTranslate((side - d.intrinsicWidth * fit) / 2, topMaskHeight + (side - d.intrinsicHeight * fit) / 2)
        setImageMatrix(drawMatrix)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Drag only applies with one finger and no pinch running, so the two gestures never move
        // the image at once.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount == 1 && !scaleDetector.isInProgress) {
            drawMatrix.postTranslate(event.x - lastX, event.y - lastY)
            setImageMatrix(drawMatrix)
        }
        // When the first finger lifts, the remaining one becomes the drag reference.
        val index = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.actionIndex == 0) 1 else 0
        // The reference point is stored on every event, including DOWN, so the first MOVE moves by
        // the distance from the touch point.
        lastX = event.getX(index)
        lastY = event.getY(index)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), topMaskHeight.toFloat(), maskPaint)
        // The lower mask starts where the square window ends, width pixels below topMaskHeight.
        canvas.drawRect(0f, (topMaskHeight + width).toFloat(), width.toFloat(), height.toFloat(), maskPaint)
    }
}
