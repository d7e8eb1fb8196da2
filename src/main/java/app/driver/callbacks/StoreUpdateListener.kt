package app.driver.callbacks

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.models.AppVersionModel
import app.ui.feedback.ClickAction

/**
 * Click callback of the store update button.
 */
class StoreUpdateListener(
    private val activity: BaseActivity,
    private val appVersion: AppVersionModel
) : ClickAction {

    override fun onAction(alertDialog: AlertDialog) {
        val tag = activity.TAG

        val vStoreURL: String = appVersion.vStoreURL
        var browserIntent = Intent(Intent.ACTION_VIEW)

        if (!vStoreURL.startsWith("http://") && !vStoreURL.startsWith("https://")) {
            browserIntent.data = Uri.parse("http://$vStoreURL")
        } else {
            browserIntent.data = Uri.parse(vStoreURL)
        }

        // This checks that some installed app handles the link before starting it; when none does,
        // the user sees a toast instead of the activity failing to start.
        if (browserIntent.resolveActivity(activity.packageManager) != null) {
            ContextCompat.startActivity(activity, browserIntent, null)
        } else {
            Toast.makeText(
                activity,
                "No Intent available to handle this action.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
