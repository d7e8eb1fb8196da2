/*
 * Stand-in for MPAndroidChart (not served here): the bar chart members EarningFragment calls.
 * It keeps the data and the settings and draws plain bars, one per entry, scaled to the highest.
 */
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: BarData? = null
        set(value) { field = value; invalidate() }
    val description = Description()
    val legend = Legend()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val xAxis = XAxis()
    private val paint = Paint()

    fun clear() { data = null }
    fun notifyDataSetChanged() = invalidate()
    /**
     * These setters ignore their argument, unlike MPAndroidChart, which applies each.
     */
    fun setTouchEnabled(enabled: Boolean) {}
    fun setPinchZoom(enabled: Boolean) {}
    fun setDoubleTapToZoomEnabled(enabled: Boolean) {}
    fun setDrawBarShadow(enabled: Boolean) {}
    fun setDrawValueAboveBar(enabled: Boolean) {}
    fun setDrawGridBackground(enabled: Boolean) {}
    fun setNoDataText(text: String) {}

    /**
     * Only bars, none if no y exceeds zero; MPAndroidChart also draws axes, legend, description
     * and the no-data text.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val sets = data?.dataSets ?: return
        val entries = sets.flatMap { set -> set.entries.map { it to set.color } }
        val max = entries.maxOfOrNull { it.first.y }?.takeIf { it > 0f } ?: return
        val slot = width.toFloat() / entries.size
        entries.forEachIndexed { i, (entry, color) ->
            paint.color = color
            val barWidth = slot * (data?.barWidth ?: 0.85f)
            val left = i * slot + (slot - barWidth) / 2
            canvas.drawRect(left, height * (1 - entry.y / max), left + barWidth, height.toFloat(), paint)
        }
    }
}
