/*
 * Adapts a dialog button click to ClickAction, handing onAction the stored networkMonitor dialog
 * instead of the clicked one.
 */
package app.ui.feedback

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

class ActionOneClickListener(
    val action: ClickAction,
    val networkMonitor: AlertDialog
    ): DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
         action.onAction(networkMonitor)
    }
}
