/*
 * setPercent stores a clamped value and invalidates the view. onDraw then paints the grey oval and
 * the accent arc over the same bounds with one stroke paint, switching its colour between the two.
 */
package com.calvonex.smart.module.search.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.calvonex.smart.module.search.R

/**
 * A grey ring with an accent arc from the top, clockwise, over percent of the circle.
 */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progress = 0f
    private val oval = RectF()
    private val accentColor = ContextCompat.getColor(context, R.color.colorAccent)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        isClickable = true
    }

    /**
     * @param percent 0..100; values outside are clamped and NaN counts as 0
     */
    fun setPercent(percent: Float) {
        progress = if (percent.isNaN()) 0f else percent.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the view: at density 2 the stroke is 4 px and the inset is 2 px.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        paint.color = Color.LTGRAY
        canvas.drawOval(oval, paint)
        paint.color = accentColor
        // The arc sweeps 3.6 degrees per percent: 25 sweeps 90 degrees, from the top to the
        // right-hand point, and 100 sweeps the whole circle.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
