package app.trip.ui

import android.view.View

class DialogOpenListener(private val fragment: RideFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val target = fragment
        // A null host means the fragment is not attached, and requireActivity would throw, so the
        // click is ignored.
        if (target.host != null) {
            val dialogFragment = LocationSearchDialogFragment().apply {
                // 351 is the request code passed back to RideFragment with the dialog's result.
                setTargetFragment(target, 351)
            }
            dialogFragment.show(
                target.requireActivity().supportFragmentManager,
                LocationSearchDialogFragment::class.java.simpleName
            )
        }
    }
}
