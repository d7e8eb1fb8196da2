/*
 * Click handler that closes the background-location dialog and requests the activity's location
 * permissions.
 */
package app.driver.callbacks

import android.view.View
import androidx.core.app.ActivityCompat
import com.app.pickapp.driver.PermissionActivity

class PermissionRequestListener(
    private val activity: PermissionActivity,
    private val callback: (Boolean) -> Unit
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        activity.backgroundLocationDialog?.dismiss()
        // The callback is stored before the request because the answer arrives later through the
        // activity, not through this call.
        activity.permissionCallback = callback
        ActivityCompat.requestPermissions(
            activity, 
            activity.locationPermissions, 
            activity.locationRequestCode
        )
    }
}
