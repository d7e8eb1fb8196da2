/*
 * Routes a dialog button click to DialogActions.onPositive with the stored networkMonitor dialog,
 * ignoring the clicked dialog and button.
 */
package app.ui.feedback

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class ActionTwoClickListener(
    val action: DialogActions,
    val networkMonitor: AlertDialog
): DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
        action.onPositive(networkMonitor)
    }
}
