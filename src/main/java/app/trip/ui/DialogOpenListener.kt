/*
 * Click handler that opens LocationSearchDialogFragment over RideFragment's activity. RideFragment
 * is set as its target with request code 351.
 */
package app.trip.ui

import android.view.View

class DialogOpenListener(private val fragment: RideFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // A null host means the fragment is detached. In that case the click does nothing, because
        // requireActivity would throw.
        if (fragment.host != null) {
            val dialogFragment = LocationSearchDialogFragment().apply {
                setTargetFragment(fragment, 351)
            }
            dialogFragment.show(
                fragment.requireActivity().supportFragmentManager,
                LocationSearchDialogFragment::class.java.simpleName
            )
        }
    }
}
