/*
 * Snackbar action that tells the activity's appUpdateManager to complete the pending update, when
 * a manager exists.
 */
package app.driver.callbacks

import android.view.View
import com.app.pickapp.driver.MainActivity

class InstallUpdateSnackbarAction(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Does nothing while appUpdateManager is null.
        activity.appUpdateManager?.completeUpdate()
    }
}
