/*
 * Runs as a sticky foreground service that asks the fused location provider for high-accuracy
 * fixes and posts positions that have changed to the server. Each start command goes through
 * startLocationUpdates, which unregisters any earlier callback, registers a new one on the calling
 * thread's looper and shows the ongoing notification. Fixes flow from the callback into
 * updateLatLngToServer, which compares them with the position stored in AppPreferences and
 * enqueues an API call only when latitude or longitude differ. Destroying the service or removing
 * its task broadcasts the restart action to SensorRestarterBroadcastReceiver.
 */
package com.app.pickapp.driver.locationService

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.geocode.ServiceLocationCallback
import app.network.api.ApiClient
import app.network.api.ApiResponseCallback
import app.ui.feedback.AppPreferences
import com.app.pickapp.driver.R
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * Foreground service that requests location updates and sends new positions to the server.
 */
class LocationUpdateService : Service() {
    /**
     * Kept together with locationCallback so a later start or onDestroy can unregister the same
     * callback that was registered.
     */
    var fusedClient: FusedLocationProviderClient? = null

    companion object {
        private const val DEFAULT_FLAGS = 0
    }

    /**
     * 1000 * 20 = 20000 ms, so updates are requested every 20 seconds and may arrive as often as
     * every 10000 ms.
     */
    private val locationInterval = (1000 * 20).toLong()
    private val fastestInterval = locationInterval / 2


    var locationCallback: LocationCallback? = null

    private fun startLocationUpdates() {


        // Without this, a repeated onStartCommand would leave the old callback registered and each
        // fix would be handled twice.
        if (fusedClient != null && locationCallback != null) {

            fusedClient!!.removeLocationUpdates(locationCallback!!)
        }

        locationCallback = null

        fusedClient = LocationServices.getFusedLocationProviderClient(this)
        val locationRequest = LocationRequest()
        locationRequest.setInterval(locationInterval)
        locationRequest.setFastestInterval(fastestInterval)
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {

                if (locationResult.lastLocation != null) {
                    // Log text is built but not written anywhere
                    "onLocationResult : ${locationResult.lastLocation} "
                    updateLatLngToServer(this@LocationUpdateService, locationResult.lastLocation!!, DEFAULT_FLAGS)
                }
            }
        }

        // A SecurityException, thrown when location permission is missing, skips the request, yet
        // the service still goes to the foreground below.
        try {

            // onStartCommand runs on the main thread, so this is the main looper; if it were null,
            // no updates would be requested but the notification would still be posted.
            val looper = Looper.myLooper()
            if (looper != null) {

                if (fusedClient != null) fusedClient!!.requestLocationUpdates(locationRequest, locationCallback!!, looper)


            }
        } catch (e: SecurityException) {
            // Log text is built but not written anywhere; only the stack trace is printed
            "startLocationUpdates : ${e.printStackTrace()} "

        }

        val notificationBuilder = NotificationCompat.Builder(this, "Location Service")

        notificationBuilder.setOngoing(true)
        notificationBuilder.setAutoCancel(false)
        notificationBuilder.setContentTitle(getString(R.string.app_display_name))
        notificationBuilder.setContentText(getString(R.string.dontTurnOffGps))
        notificationBuilder.setCategory(Notification.CATEGORY_SERVICE)
        notificationBuilder.setOnlyAlertOnce(true)
        notificationBuilder.setGroup("SERVICE")
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)


        val notification = notificationBuilder.build()
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE

        // A failure here is only printed, and the service keeps running without foreground status.
        try {
            // Keep the service running in the foreground
            startForeground(2, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called for every fix; flags is never read.
     */
    private fun updateLatLngToServer(
        service: LocationUpdateService,
        location: Location,
        @Suppress("UNUSED_PARAMETER") flags: Int
    ) {


        // Initializes the API client lazily when the service runs before it has been set up.
        if (ApiClient.service == null) {
            ApiClient.initialize(service)
        }

        try {
            val lat = location.latitude
            val lng = location.longitude
            // Only send the location when it differs from the last saved one
            if (AppPreferences.getLastLocation(service.applicationContext).latitude != lat ||
                AppPreferences.getLastLocation(service.applicationContext).longitude != lng
            ) {
                // The position is saved before the request, so a failed upload is not retried for
                // the same coordinates: if (12.5, 77.6) is saved and the same fix arrives 20 s
                // later, the method returns early.
                AppPreferences.saveLocation(service.applicationContext, lat, lng)
            } else {
                return
            }



            // The call is asynchronous; its response goes through ApiResponseCallback to
            // ServiceLocationCallback.
            ApiClient.service!!.updateLocation(lat, lng).enqueue(
                ApiResponseCallback(
                    ServiceLocationCallback(
                        service

                    )
                )
            )
        } catch (e: NumberFormatException) {
            "updateLatLngToServer : NumberFormatException : ${e.printStackTrace()} "

        } catch (e: Exception) {
            "updateLatLngToServer : ${e.printStackTrace()} "

        }


    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        try {
            startLocationUpdates()

        } catch (e: Exception) {
            "onStartCommand : ${e.printStackTrace()} "

        }


        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which is not used here.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        val broadcastIntent = Intent(this, SensorRestarterBroadcastReceiver::class.java)
        broadcastIntent.action = "restartLocationUpdateService"
        sendBroadcast(broadcastIntent)

        if (fusedClient != null) {
            // fusedClient is set only in startLocationUpdates, just before locationCallback, so
            // the callback is non-null here.
            fusedClient!!.removeLocationUpdates(locationCallback!!)
        }

        stopForeground(true)


        super.onDestroy()
    }

    /**
     * Fires when the app's task is swiped away; the service is not stopped here, only the restart
     * broadcast is sent.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        val broadcastIntent = Intent(this, SensorRestarterBroadcastReceiver::class.java)
        broadcastIntent.action = "restartLocationUpdateService"
        sendBroadcast(broadcastIntent)
    }
}
