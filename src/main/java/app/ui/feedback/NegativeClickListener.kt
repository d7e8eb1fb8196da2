package app.ui.feedback

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * Calls onNegative whatever button was clicked, passing the stored dialog.
 */
class NegativeClickListener(
    val callback: DialogActions,
    val networkMonitor: AlertDialog
): DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        callback.onNegative(networkMonitor)
    }

}
