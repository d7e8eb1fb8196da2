/*
 * ResultCallback for location uploads that acts only when the session has expired. In that case it
 * stops the location service and location updates and then logs out.
 */
package app.driver.callbacks

import app.network.api.ResultCallback
import com.app.pickapp.driver.BaseActivity
import com.google.gson.JsonElement

class LatLngUploadCallback(private val activity: BaseActivity) : ResultCallback {

    override fun onNoInternet() {

    }

    override fun onError(message: String) {
        "updateLatLngToServer : $$$$$$$$ $message"
    }

    override fun onSessionExpired() {
        // Tracking is stopped before logout(true) is called.
        activity.stopLocationService()
        activity.stopLocationUpdates()
        activity.logout(true)
    }

    override fun onSuccess(data: JsonElement, message: String) {
        "updateLatLngToServer : $$$$$$$$ $message"
    }

}
