/*
 * Click listener that dismisses the given AppCompat alert dialog on any click.
 */
package app.driver.callbacks

import android.view.View

class DialogCloseListener(private val dialog: androidx.appcompat.app.AlertDialog) : View.OnClickListener {
    
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
