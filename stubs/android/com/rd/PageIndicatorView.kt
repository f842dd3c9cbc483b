// Stand-in for com.rd:pageindicatorview (not served by any registry): a small view that draws
// `count` dots in a row, centred.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    var count: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 4f
        val step = radius * 3
        var x = (width - step * (count - 1)) / 2f
        for (index in 0 until count) {
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += step
        }
    }
}
