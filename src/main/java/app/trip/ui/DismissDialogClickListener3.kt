package app.trip.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener3(private val dialog: AlertDialog) : View.OnClickListener {

    /**
     * Any click closes the dialog; the clicked view is not used.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
