package app.driver.callbacks

import android.view.View

/**
 * Closes the given dialog on any click of the view it is attached to.
 */
class DialogDismissListener(private val dialog: c.b.c.g_2) : View.OnClickListener {
    
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
