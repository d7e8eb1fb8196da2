/*
 * Handles both buttons of the splash screen's update dialog. Positive dismisses the dialog and
 * opens the store link from AppVersionModel. Negative records the offered version name on
 * BaseApplication and lets the splash screen continue to the login check.
 */
package app.driver.callbacks

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.app.pickapp.driver.BaseApplication
import com.app.pickapp.driver.SplashScreen
import com.app.pickapp.driver.models.AppVersionModel
import app.ui.feedback.DialogActions

/**
 * Callback of the app version update dialog: go to the store or skip.
 */
class SplashUpdateListener(
    private val splashScreen: SplashScreen,
    private val appVersion  : AppVersionModel
) : DialogActions {

    override fun onPositive(alertDialog: AlertDialog) {
        alertDialog.dismiss()

        val vStoreURL: String = appVersion.vStoreURL
        var browserIntent = Intent(Intent.ACTION_VIEW)

        if (!vStoreURL.startsWith("http://") && !vStoreURL.startsWith("https://")) {
            browserIntent.data = Uri.parse("http://$vStoreURL")
        } else {
            browserIntent.data = Uri.parse(vStoreURL)
        }

        // A null from resolveActivity means no installed app can open the link, so a toast is
        // shown instead of calling startActivity, which would throw.
        if (browserIntent.resolveActivity(splashScreen.packageManager) != null) {
            ContextCompat.startActivity(splashScreen, browserIntent, null)
        } else {
            Toast.makeText(
                splashScreen,
                "No Intent available to handle this action.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onNegative(alertDialog: AlertDialog) {
        (splashScreen.application as BaseApplication).versionName = appVersion.vVersionName
        alertDialog.dismiss()
        // The dialog is dismissed before checkLoginAndNavigate, so it is gone before the splash
        // screen moves on.
        splashScreen.checkLoginAndNavigate()
    }
}
