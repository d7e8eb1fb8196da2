/*
 * Click handler that closes the rationale dialog and requests the single given permission, and the
 * system's answer returns to the activity under requestCode.
 */
package app.driver.callbacks

import android.view.View
import androidx.core.app.ActivityCompat
import com.app.pickapp.driver.PermissionActivity

class SinglePermissionRequestListener(
    private val activity: PermissionActivity,
    private val permission: String,
    private val requestCode: Int
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        activity.rationaleDialog?.dismiss()
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
