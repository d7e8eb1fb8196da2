/*
 * Starts LocationUpdateService again when it gets the restart action from that service. It uses
 * startForegroundService on Android O and later and startService on earlier versions, and it
 * refreshes the shared preferences holder along the way.
 */
package com.app.pickapp.driver.locationService

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import app.ui.feedback.PreferenceHolder

/**
 * Purpose: Turn on location update service immediately.
 * Warning: Service will only restart if the
 * IS_LOCATION_SERVICE_RUNNING boolean key in the app preferences is set.
 **/

class SensorRestarterBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {

        // Reassigned on every broadcast so the shared holder is set even when the process was
        // started only to deliver this broadcast.
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

        if (PreferenceHolder.preferences!!.getBoolean("IS_LOCATION_SERVICE_RUNNING", false)) {

            if (intent?.action == "restartLocationUpdateService") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(Intent(context, LocationUpdateService::class.java))
                } else {
                    context.startService(Intent(context, LocationUpdateService::class.java))
                }


                PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                val editor = PreferenceHolder.preferences!!.edit()
                // The flag must already be true to reach this point, so the write leaves its value
                // unchanged.
                editor.putBoolean("IS_LOCATION_SERVICE_RUNNING", true)
                editor.apply()

            }
        }
    }
}
