/*
 * Receives continuous location updates and forwards each result's last location. It goes to the
 * activity's locationListener when one is set, and otherwise to the constructor callback, in the
 * same way as LastLocationTaskListener.
 */
package app.driver.callbacks

import android.location.Location
import com.app.pickapp.driver.BaseActivity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class LocationUpdateCallback(
    private val activity: BaseActivity,
    private val callback: (Location) -> Unit
) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        // Results with no last location are skipped, and this check is what lets the !! calls
        // below hold.
        if (locationResult.lastLocation != null) {
            try {
                val locationListener = activity.locationListener
                if (locationListener != null) {
                    locationListener.invoke(locationResult.lastLocation!!)
                } else {
                    callback.invoke(locationResult.lastLocation!!)
                }
            } catch (e: Exception) {
                // An exception from a receiver is printed and does not stop later updates from
                // arriving.
                e.printStackTrace()
            }

            "onLocationResult : $locationResult.lastLocation    accuracy: ${locationResult.lastLocation!!.accuracy}"
        }
    }
}
