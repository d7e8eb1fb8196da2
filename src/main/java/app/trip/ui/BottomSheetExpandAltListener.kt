package app.trip.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Expands startTripSheet on click. If it is null, the click does nothing.
 */
internal class BottomSheetExpandAltListener(private val owner: TripDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.startTripSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
