/*
 * Keeps the host fragment's three trip bottom sheets (start trip, end trip and start by forward
 * dispatch) from being open together. When one of them reports the expanded state, the other two
 * are hidden. When the user tries to drag one, it is set straight back to expanded. Each event's
 * view is matched to a sheet through the host's cached view lookup. The state is then changed
 * through the host's matching behavior references, which are null-safe, so a missing behavior is
 * simply skipped.
 */
package app.trip.ui

import android.view.View
import android.widget.LinearLayout
import com.app.pickapp.driver.R
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetStateCallback(private val host: TripDetailFragment) :
  BottomSheetBehavior.BottomSheetCallback() {

  override fun onSlide(
    bottomSheet: View,
    slideOffset: Float
  ) {
  }

  override fun onStateChanged(bottomSheet: View, newState: Int) {
    val message = "onStateChanged : $newState for $bottomSheet "
    when (newState) {
      // A sheet that is being dragged is snapped back to expanded
      BottomSheetBehavior.STATE_DRAGGING  -> {
        // The reported view is compared by equality with each looked-up layout in turn, so a view
        // that matches none of the three sheets, or a lookup that returns null, falls through and
        // changes nothing.
        when (bottomSheet) {
          host.findViewCached(R.id.bottomSheetStartTrip) as LinearLayout?                  -> {
            host.startTripSheet?.state = BottomSheetBehavior.STATE_EXPANDED
          }

          host.findViewCached(R.id.bottomSheetEndTrip) as LinearLayout?                    -> {
            host.endTripSheet?.state = BottomSheetBehavior.STATE_EXPANDED
          }

          host.findViewCached(R.id.bottomSheetStartTripByForwardDispatch) as LinearLayout? -> {
            host.forwardDispatchSheet?.state = BottomSheetBehavior.STATE_EXPANDED
          }
        }
      }

      // Only the expanded sheet stays visible, the others are hidden
      BottomSheetBehavior.STATE_EXPANDED  -> {
        // The other two sheets are hidden before this one is set to expanded again, so after this
        // branch only the sheet that fired is left in the expanded state.
        when (bottomSheet) {
          host.findViewCached(R.id.bottomSheetStartTrip) as LinearLayout?                  -> {
            host.endTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            host.forwardDispatchSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            host.startTripSheet?.state = BottomSheetBehavior.STATE_EXPANDED
          }

          host.findViewCached(R.id.bottomSheetEndTrip) as LinearLayout?                    -> {
            host.startTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            host.forwardDispatchSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            host.endTripSheet?.state = BottomSheetBehavior.STATE_EXPANDED
          }

          host.findViewCached(R.id.bottomSheetStartTripByForwardDispatch) as LinearLayout? -> {
            host.endTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            host.startTripSheet?.state = BottomSheetBehavior.STATE_HIDDEN
            host.forwardDispatchSheet?.state = BottomSheetBehavior.STATE_EXPANDED
          }
        }
      }
    }
  }
}
