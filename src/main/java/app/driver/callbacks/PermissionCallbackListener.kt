/*
 * Click handler that closes the background-location dialog and asks the activity for that
 * permission, passing the granted flag on to callback.
 */
package app.driver.callbacks

import android.view.View
import com.app.pickapp.driver.PermissionActivity

class PermissionCallbackListener(
    private val activity: PermissionActivity,
    private val callback: (Boolean) -> Unit
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        activity.backgroundLocationDialog?.dismiss()
        activity.requestBackgroundLocationPermission { callback(it) }
    }
}
