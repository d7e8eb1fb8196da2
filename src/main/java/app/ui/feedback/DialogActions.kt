/*
 * Positive and negative dialog button callbacks, each receiving the AlertDialog.
 */
package app.ui.feedback

import androidx.appcompat.app.AlertDialog

interface DialogActions{
    fun onPositive(alertDialog: AlertDialog)
    fun onNegative(alertDialog: AlertDialog)
}
