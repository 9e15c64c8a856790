/*
 * Draws a progress ring as a full-circle track with an arc over it that starts at the top and
 * sweeps clockwise in proportion to progress over maxProgress. Setting progress invalidates the
 * view, so onDraw repaints with the new sweep. When a dimension is only bounded, onMeasure falls
 * back to a 180 dp square.
 */
package app.ui.progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import app.util.AdUtils

class CircularProgressView(context: Context) : View(context) {

    var progressPaint: Paint
    var backgroundPaint: Paint
    var progress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var maxProgress = 1000
    var strokeWidth = AdUtils.dpToPx(10)

    // onDraw applies strokeWidth to both paints again
    init {
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            color = Color.parseColor("#e1e8f4")
            strokeWidth = this@CircularProgressView.strokeWidth
        }
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            color = Color.parseColor("#0079ff")
            strokeWidth = this@CircularProgressView.strokeWidth
        }
    }

    private val defaultWidth = AdUtils.dpToPx(180)
    private val defaultHeight = AdUtils.dpToPx(180)

    override fun onDraw(canvas: Canvas?) {
        // Radius of the ring path is half the shorter side after one stroke width is taken off
        // each side. For example, 200 by 300 px with a 30 px stroke gives (200 - 60) / 2 = 70.
        val size = (measuredWidth.coerceAtMost(measuredHeight) - strokeWidth * 2) / 2f
        val centerX = measuredWidth / 2f
        val centerY = measuredHeight / 2f

        backgroundPaint.strokeWidth = strokeWidth
        canvas?.drawArc(
            centerX - size, centerY - size, centerX + size, centerY + size, 0f, 360f, false,
            backgroundPaint
        )
        progressPaint.strokeWidth = strokeWidth
        // The arc starts at -90°, the top of the ring. With progress 250 and maxProgress 1000, the
        // sweep is 250 / 1000 * 360 = 90°, a quarter ring.
        canvas?.drawArc(
            centerX - size, centerY - size, centerX + size, centerY + size, -90f,
            progress.toFloat() / maxProgress * 360, false, progressPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)

        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST, as with wrap_content, takes the 180 dp default even when the parent's limit is
        // smaller, while EXACTLY and UNSPECIFIED use the spec size as given.
        setMeasuredDimension(
            if (widthSpecMode == MeasureSpec.AT_MOST) defaultWidth.toInt() else widthSpecSize,
            if (heightSpecMode == MeasureSpec.AT_MOST) defaultHeight.toInt() else heightSpecSize
        )
    }
}
