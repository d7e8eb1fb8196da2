/*
 * Click handler that closes the activity's rationale dialog, if one is showing, and opens the
 * system settings page for this app.
 */
package app.driver.callbacks

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.app.pickapp.driver.PermissionActivity

class AppSettingsListener(
    private val activity: PermissionActivity,
    private val requestCode: Int
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        activity.rationaleDialog?.dismiss()
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Builds a package: URI for this app's own name, and the result comes back to the activity
        // under requestCode.
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivityForResult(intent, requestCode)
    }
}
