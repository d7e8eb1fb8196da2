/*
 * Handles a tap on one day in the earnings screen's dayListView. It clears the selection and
 * circle background from every day, marks the tapped day, and then shows that day's totals from
 * the fragment's earnings list.
 */
package app.trip.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import com.app.pickapp.driver.R

/**
 * index is 1-based: index 1 reads earnings[0].
 */
class DayClickListener(private val fragment: EarningFragment, private val dayView: View, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        for (childDayView in fragment.requireView().findViewById<LinearLayout>(R.id.dayListView)) {
            childDayView.isSelected = false
            childDayView.findViewById<TextView>(R.id.txtDate).background = null
        }
        dayView.isSelected = true
        dayView.findViewById<TextView>(R.id.txtDate).background = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.bg_circle)

        // With no earnings loaded, only the highlight changes; otherwise index must lie in
        // 1..earnings.size or the lookup throws.
        if (fragment.earnings.isNotEmpty()) {
            val selectedDayDate = fragment.earnings[index - 1]
            fragment.showTotals(selectedDayDate)
        }
    }
}
