/*
 * Click listener that forwards every click to RideFragment.handleAction with the stored fragment
 * and label.
 */
package app.trip.ui

import android.view.View

class ActionClickListener(
    private val target: RideFragment,
    private val label: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        RideFragment.handleAction(target, label)
    }
}
