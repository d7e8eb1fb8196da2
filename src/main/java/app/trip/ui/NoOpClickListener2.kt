package app.trip.ui

import android.view.View

/**
 * A no-op click listener that does nothing when clicked.
 */
object NoOpClickListener2 : View.OnClickListener {
    /**
     * The view is ignored, so null is accepted.
     */
    override fun onClick(view: View?) {
        // No operation performed.
    }
}
