/*
 * Click handler that closes the owning HomeFragment's confirmDialog, read at click time.
 */
package app.trip.ui

import android.view.View

class ConfirmDialogDismissListener(private val owner: HomeFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // With no confirmDialog set, the click does nothing.
        owner.confirmDialog?.dismiss()
    }
}
