package app.trip.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Click listener whose only effect is dismissing the dialog.
 */
internal class DismissDialogClickListener2(private val dialog_: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog_.dismiss()
    }
}
