/*
 * Handles API results for a LocationUpdateService: only session expiry acts, and the other
 * handlers do nothing.
 */
package app.geocode

import android.content.Context
import app.network.api.ResultCallback
import app.ui.feedback.PreferenceHolder
import com.app.pickapp.driver.locationService.LocationUpdateService
import com.google.gson.JsonElement

class ServiceLocationCallback(private val service: LocationUpdateService) : ResultCallback {

    override fun onNoInternet() {
    }

    override fun onSessionExpired() {
        val context = service.applicationContext
        // The shared preferences holder is reassigned before editing, so the non-null assertion on
        // the next line holds.
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        val editor = PreferenceHolder.preferences!!.edit()
        editor.putBoolean("IS_LOCATION_SERVICE_RUNNING", false)
        editor.apply()
        // On expiry the running flag is cleared first, then updates stop, the foreground
        // notification is removed and the service ends.
        service.fusedClient?.removeLocationUpdates(service.locationCallback!!)
        service.stopForeground(true)
        service.stopSelf()
    }

    override fun onError(message: String) {
    }

    override fun onSuccess(data: JsonElement, message: String) {
    }

}
