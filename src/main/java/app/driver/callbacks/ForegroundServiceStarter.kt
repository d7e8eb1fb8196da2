/*
 * Callback that takes an approval flag and, when it is true and activity.hasPermission(340) holds,
 * starts the activity's serviceIntent. It uses a foreground service on Android O and later, and a
 * plain service before that.
 */
package app.driver.callbacks

import android.os.Build
import com.app.pickapp.driver.BaseActivity

class ForegroundServiceStarter(private val activity: BaseActivity) : (Boolean) -> Unit {

    override fun invoke(approved: Boolean) {
        if (approved) {
            if (activity.hasPermission(340)) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startForegroundService(activity.serviceIntent)
                    } else
                        activity.startService(activity.serviceIntent)
                } catch (e: Exception) {
                    // A failure to start is only printed, so the caller gets no signal.
                    e.printStackTrace()
                }
            }
        }
    }

}
