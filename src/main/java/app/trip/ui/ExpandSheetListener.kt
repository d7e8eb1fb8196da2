/*
 * Click handler that expands RideFragment's forwardDispatchSheet bottom sheet. When that behavior
 * is null, the click is ignored.
 */
package app.trip.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class ExpandSheetListener(private val fragment: RideFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val sheetBehavior = fragment.forwardDispatchSheet
        sheetBehavior?.let {
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
