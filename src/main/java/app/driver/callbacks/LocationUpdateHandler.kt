/*
 * Takes one location fix on the splash screen and saves both coordinates as strings in the
 * "AppPreference" preferences. It then sends the fix to the server with LatLngUploadCallback,
 * stops location updates, and asks for trip requests whose answer goes to SplashCallbacks. Both
 * network calls are queued asynchronously, so they may complete in either order.
 */
package app.driver.callbacks

import android.content.Context
import android.location.Location
import app.network.api.ApiClient
import app.network.api.ApiResponseCallback
import app.ui.feedback.AppPreferences
import app.ui.feedback.PreferenceHolder
import app.util.ArithmeticHelper
import com.app.pickapp.driver.SplashScreen

class LocationUpdateHandler(private val screen: SplashScreen) : (Location) -> (Unit) {

    override fun invoke(it: Location) {

                        val context: Context = screen
                        val latitudeValue = it.latitude.toString()
                        // Coordinates are stored as strings under LATITUDE and LONGITUDE in
                        // "AppPreference".
                        val sharedPreferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                        // After this, reads through PreferenceHolder.preferences use this same
                        // preferences file.
                        PreferenceHolder.preferences = sharedPreferences
                        val editor = sharedPreferences.edit()
                        editor.putString("LATITUDE", latitudeValue)
                        // apply updates the in-memory values at once and writes them to disk in
                        // the background.
                        editor.apply()

                        val longitudeValue = it.longitude.toString()
                        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                        ArithmeticHelper.putString(PreferenceHolder.preferences, "LONGITUDE", longitudeValue)

                        // The service is set up here if needed, because both !! calls below depend
                        // on it being non-null.
                        if (ApiClient.service == null)
                            ApiClient.initialize(screen)

                        try {

                            val latitude =it.latitude
                            val longitude =it.longitude

                            val requestCallback = ApiResponseCallback(

                                LatLngUploadCallback(screen)
                            )

                            ApiClient.service!!.updateLocation(
                                latitude,
                                longitude
                            ).enqueue(requestCallback)
                        } catch (e: NumberFormatException) {
                            val builder = StringBuilder().append("updateLatLngToServer : ")
                            e.printStackTrace()
                            ArithmeticHelper.appendValueAndChar(builder, Unit, ' ')
                        }

                        screen.stopLocationUpdates()

                        // The trip request takes its coordinates from
                        // AppPreferences.getLastLocation, not directly from this fix.
                        val res = ApiClient.service!!.getTripRequests(
                            AppPreferences.getLastLocation(screen).latitude,
                            AppPreferences.getLastLocation(screen).longitude
                        )

                        res.enqueue(ApiResponseCallback(SplashCallbacks(screen)))
                    }
}
