/*
 * Stand-in for MPAndroidChart (not served here): the chart's description, legend and axes.
 */
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

open class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    var axisMinimum = 0f
    var granularity = 1f
    var isGranularityEnabled = false
    var labelCount = 6
    private var drawGridLines = true
    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }
}

class YAxis : AxisBase()

class XAxis : AxisBase() {
    /**
     * Only TOP and BOTTOM here; MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    enum class XAxisPosition { TOP, BOTTOM }
    var position = XAxisPosition.TOP
    var valueFormatter: IndexAxisValueFormatter? = null
}
