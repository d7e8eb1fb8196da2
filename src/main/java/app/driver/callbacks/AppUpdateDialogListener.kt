/*
 * Handles the confirm action of an update dialog. It closes the dialog and builds a view intent
 * from the store address in the version model, then opens that address, or shows a long toast when
 * no installed app can handle the intent.
 */
package app.driver.callbacks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.ui.feedback.ClickAction
import com.app.pickapp.driver.SplashScreen
import com.app.pickapp.driver.models.AppVersionModel

class AppUpdateDialogListener(
    private val screen: SplashScreen,
    private val model: AppVersionModel
) : ClickAction {

    override fun onAction(alertDialog: AlertDialog) {
        alertDialog.dismiss()
        val activity: Activity = screen
        val vStoreURL = model.vStoreURL
        val intent = Intent(Intent.ACTION_VIEW)
        if (!vStoreURL.startsWith("http://") && !vStoreURL.startsWith("https://")) {
            intent.data = Uri.parse("http://$vStoreURL")
        } else {
            intent.data = Uri.parse(vStoreURL)
        }
        if (intent.resolveActivity(activity.packageManager) != null) {
            ContextCompat.startActivity(activity, intent, null)
        } else {
            Toast.makeText(activity,
                "No Intent available to handle this action.",
                Toast.LENGTH_LONG).show()
        }
    }
}
