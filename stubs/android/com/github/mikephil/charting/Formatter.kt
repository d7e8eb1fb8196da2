/*
 * Stand-in for MPAndroidChart (not served here): labels the x axis by entry index.
 */
package com.github.mikephil.charting.formatter

class IndexAxisValueFormatter(private val values: Collection<String>) {
    /**
     * Truncates, so 1.7 gives label 1; MPAndroidChart gives "" there.
     */
    fun getFormattedValue(value: Float): String = values.elementAtOrNull(value.toInt()) ?: ""
}
