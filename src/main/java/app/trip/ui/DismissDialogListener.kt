/*
 * Click handler that closes the fragment's dialog; does nothing when none exists.
 */
package app.trip.ui

import android.view.View

class DismissDialogListener(private val fragment: SupportFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.dialog?.dismiss()
    }
}
