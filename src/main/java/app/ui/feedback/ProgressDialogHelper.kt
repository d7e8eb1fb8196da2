/*
 * Shows at most one progress dialog at a time, kept in the shared progressDialog field so a later
 * dismissProgress call can close it. showProgress always closes any earlier dialog before building
 * a new one, so repeated calls never stack dialogs.
 */
package app.ui.feedback

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import com.app.pickapp.driver.R

object ProgressDialogHelper {
    var progressDialog: AlertDialog? = null

    fun showProgress(
        context: Context,
        title: String,
        message: String,
        isCancelable: Boolean
    ) {
        // Closes and forgets the previous dialog so only the newest one stays reachable through
        // the field.
        dismissProgress()

        val dialogBuilder = AlertDialogBuilder(
            context,
            R.style.DialogTheme
        )

        val layoutInflater = LayoutInflater.from(context)
        val dialogView =
            layoutInflater.inflate(R.layout.dialog_progress_with_content, null)

        // An empty title or message hides its TextView entirely instead of leaving a blank gap.
        if (title.isEmpty()) {
            dialogView.findViewById<TextView>(R.id.txtProgressTitle).visibility = View.GONE
        } else {
            dialogView.findViewById<TextView>(R.id.txtProgressTitle).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.txtProgressTitle).text = title
        }

        if (message.isEmpty()) {
            dialogView.findViewById<TextView>(R.id.txtProgressMessage).visibility = View.GONE
        } else {
            dialogView.findViewById<TextView>(R.id.txtProgressMessage).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.txtProgressMessage).text = message
        }

        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(isCancelable)
        progressDialog = dialogBuilder.create()
        // A transparent window lets only the inflated layout's own background show.
        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog!!.show()
    }

    fun dismissProgress() {
        progressDialog?.let {
            // The reference is cleared even when the dialog was already closed, for example after
            // the user cancelled it.
            if (it.isShowing) {
                it.dismiss()
            }
            progressDialog = null
        }
    }

}
