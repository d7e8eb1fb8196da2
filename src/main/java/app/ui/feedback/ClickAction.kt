/*
 * Single callback that a dialog button hands its AlertDialog to.
 */
package app.ui.feedback

import androidx.appcompat.app.AlertDialog

interface ClickAction {
    fun onAction(alertDialog: AlertDialog)
}
