/*
 * Click listener that dismisses whatever dialog the given HomeFragment holds in pendingDialog.
 */
package app.trip.ui

import android.view.View

class OfflineConfirmListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing when no dialog is pending.
        fragment.pendingDialog?.dismiss()
    }
}
