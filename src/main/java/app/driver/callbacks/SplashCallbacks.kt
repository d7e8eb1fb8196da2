/*
 * Handles the answer to the splash screen's trip-request call and decides how the app leaves the
 * splash screen. With no connection it shows a toast and closes the task, and on session expiry it
 * logs out. On error or success it stores a navigation to MainActivity in
 * screen.pendingNavigation, which runs at once only if the splash timer has already finished.
 */
package app.driver.callbacks

import android.content.Intent
import android.location.Location
import app.network.api.ResultCallback
import app.ui.feedback.AppInfo
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.SplashScreen
import com.app.pickapp.driver.models.OngoingTripModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class SplashCallbacks(private val screen: SplashScreen) : ResultCallback {

    override fun onNoInternet() {
        screen.showToastLong(screen.getString(R.string.no_internet))
                        // finishAffinity closes this activity and the ones below it in the same
                        // task.
                        screen.finishAffinity();
    }

    override fun onError(message: String) {

                                // An error still leads to MainActivity, only without trip extras.
                                screen.pendingNavigation = Runnable {
                                    screen.startActivity(Intent(screen, MainActivity::class.java))
                                    screen.finish()
                                }

                                // If the timer has not finished yet, nothing runs here and the
                                // navigation stays in pendingNavigation.
                                if (screen.timerFinished) {
                                    screen.splashTimer?.cancel()
                                    screen.pendingNavigation?.run()
                                }
                            }

    override fun onSessionExpired() {
        screen.logout(true)
    }

    override fun onSuccess(data: JsonElement, message: String) {

                                // The map key is read but not kept
                                data.asJsonObject["GoogleApiKey"].asString
                                // Both keys must be present as strings, because a missing key
                                // gives null and asString then throws.
                                AppInfo.supportNumber =
                                    data.asJsonObject["vSupportNumber"].asString


                                // A trip whose nTripId is empty counts as no trip. For example,
                                // {"nTripId":""} gives null, and MainActivity then opens without
                                // extras.
                                val ongoingTripModel =
                                    if (data.asJsonObject["OngoingTrip"] != null) {
                                        Gson().fromJson<OngoingTripModel>(
                                            data.asJsonObject["OngoingTrip"],
                                            object : TypeToken<OngoingTripModel>() {
                                            }.type
                                        ).let { if (it.nTripId.length <= 0) null else it }
                                    } else {
                                        null
                                    }

                                // Location updates start only when a trip is ongoing, and their
                                // fixes go to a callback that ignores them.
                                if (ongoingTripModel != null)
                                    screen.startLocationUpdates(
                                        false,
                                        true,
                                        ignoreLocationFunction
                                    )



                                screen.pendingNavigation = Runnable {
                                    screen.startActivity(Intent(screen, MainActivity::class.java)
                                        .apply {
                                            // vCarMarkerImage is read only when a trip exists, and
                                            // only when the runnable runs, not when the response
                                            // arrives.
                                            if (ongoingTripModel != null) {
                                                putExtra(
                                                    "KEY_TRIP_ONGOING_MODEL",
                                                    ongoingTripModel
                                                )

                                                putExtra(
                                                    "KEY_CAR_MARKER_URL",
                                                    data.asJsonObject["vCarMarkerImage"].asString
                                                )
                                            }
                                        })

                                    screen.finish()
                                }

                                if (screen.timerFinished) {
                                    screen.splashTimer?.cancel()
                                    screen.pendingNavigation?.run()
                                }
                            }

    /**
     * A location callback that does nothing with each fix it receives.
     */
    private object ignoreLocationFunction : (Location) -> (Unit) {
        override fun invoke(it: Location) {}

    }
}
