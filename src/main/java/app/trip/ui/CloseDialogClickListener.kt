/*
 * Dismisses the given AlertDialog whenever the view it is attached to is clicked.
 */
package app.trip.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CloseDialogClickListener(private val dialog_: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog_.dismiss()
    }
}
