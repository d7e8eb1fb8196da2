/*
 * On click, expands the owner's endTripSheet; a null sheet makes the click a no-op.
 */
package app.trip.ui

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetExpandListener(private val owner: TripDetailFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.endTripSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
