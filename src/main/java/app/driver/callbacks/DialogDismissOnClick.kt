/*
 * Shared single listener that dismisses whichever dialog reports a button press.
 */
package app.driver.callbacks

import android.content.DialogInterface

object DialogDismissOnClick : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
