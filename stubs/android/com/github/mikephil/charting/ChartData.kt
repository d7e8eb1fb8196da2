/*
 * Stand-in for MPAndroidChart (not served here): bar data, axes and labels as EarningFragment sets
 * them.
 */
package com.github.mikephil.charting.data

import android.graphics.Color

class BarEntry(val x: Float, val y: Float, val data: Any? = null)

class BarDataSet(val entries: List<BarEntry>, val label: String) {
    var color = Color.BLACK
    private var drawValues = true
    /**
     * Ignored when drawing, unlike MPAndroidChart, which draws value labels.
     */
    fun setDrawValues(enabled: Boolean) { drawValues = enabled }
}

class BarData(val dataSets: List<BarDataSet>) {
    var barWidth = 0.85f
    var valueTextSize = 10f
}
