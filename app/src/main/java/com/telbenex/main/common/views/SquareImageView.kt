/*
 * An ImageView whose measured height always equals the width it is offered, which makes it square.
 */
package com.telbenex.main.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * 自定义正方形的imageview
 */
class SquareImageView : ImageView {
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Only the width spec size is used, and super.onMeasure is not called.
    val width = MeasureSpec.getSize(widthMeasureSpec)

    setMeasuredDimension(width, width)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context) : super(context)
}
