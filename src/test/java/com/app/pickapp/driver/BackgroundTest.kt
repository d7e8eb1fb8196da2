/*
 * Drives the app's background entry points under Robolectric: the location service that
 * MainActivity starts for an online driver, Firebase pushes fed straight to
 * MyFirebaseMessagingService, and the broadcast a notification action sends. Each test signs a
 * driver into the backend state inherited from BackendTest and builds the component the OS would
 * start. It then polls with waitUntil until the backend records or a shadow show the expected
 * effect. The helpers fix and push build the exact inputs those components receive, so each test
 * follows one path from an input to a stored driver, trip or notification.
 */
package com.app.pickapp.driver

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import app.trip.ui.HomeFragment
import app.trip.ui.RatingReviewsFragment
import com.app.pickapp.driver.locationService.LocationUpdateService
import com.app.pickapp.driver.pushNotification.ActionReceiver
import com.app.pickapp.driver.pushNotification.MyFirebaseMessagingService
import com.google.android.gms.location.LocationResult
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the OS and Google services start: the location service, pushes and notification actions. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest : BackendTest() {

    /**
     * Wraps one GPS Location in a LocationResult, the shape the fused-location callback receives;
     * lat and lng are copied in unchanged, so the test can later compare the driver's stored
     * coordinates with exact equality.
     */
    private fun fix(lat: Double, lng: Double) = LocationResult.create(listOf(Location("gps").apply { latitude = lat; longitude = lng }))

    /** A push as Firebase hands it to the service. */
    private fun push(type: String, id: String, other: String, title: String = "PickApp") {
        // A fresh service instance is used for each push, created through its lifecycle so that
        // onCreate has run before onMessageReceived.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The nPushType, nId and vOther keys are the data payload the app reads, while the gcm.n.*
        // keys give the RemoteMessage a notification part with a title, body and sound.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("nPushType", type); putString("nId", id); putString("vOther", other)
            putString("gcm.n.e", "1"); putString("gcm.n.title", title); putString("gcm.n.body", "$title body")
            putString("gcm.n.sound", "ride_request_sound")
        }))
    }

    @Test
    fun theLocationServiceReportsFixesIsRestartedAndStopsOnA401() {
        val driver = signIn(state, "73330001").apply { online = true }
        // This is set up before MainActivity is built, so that its start-up already sees granted
        // location permissions and an enabled GPS provider.
        shadowOf(appContext() as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(appContext().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // An online driver's home answer starts the service
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { shadowOf(main).peekNextStartedService() != null }
        // nextStartedService pops the intent that peek only looked at, and that intent is reused
        // to build the service, so the service starts with the extras MainActivity sent.
        val started = shadowOf(main).nextStartedService
        assertEquals(LocationUpdateService::class.java.name, started.component!!.className)
        // startCommand(0, 1) runs onStartCommand with start id 1, which sets up locationCallback;
        // the test then calls that callback directly with a fix.
        val controller = Robolectric.buildService(LocationUpdateService::class.java, started).create().startCommand(0, 1)
        controller.get().locationCallback!!.onLocationResult(fix(-17.79, -63.18))
        // The fix must reach the backend's driver record, which shows that the service sends each
        // fix it receives.
        waitUntil { driver.lat == -17.79 && driver.lng == -63.18 }

        // Destroying the service must make it ask to be started again; that request is seen on the
        // Application's shadow, not the activity's.
        controller.destroy()
        waitUntil { shadowOf(appContext() as android.app.Application).nextStartedService?.component?.className == LocationUpdateService::class.java.name }

        // Built with no intent and with start id 2, as a restart by the OS would be.
        val restarted = Robolectric.buildService(LocationUpdateService::class.java).create().startCommand(0, 2).get()
        // Clearing the backend's tokens makes the next location call unauthorised. The service
        // must then stop itself and write IS_LOCATION_SERVICE_RUNNING as false. Because getBoolean
        // defaults to true, the assert also fails if the key was never written.
        state.tokens.clear()
        restarted.locationCallback!!.onLocationResult(fix(-17.80, -63.19))
        waitUntil { shadowOf(restarted).isStoppedBySelf }
        assertFalse(prefs().getBoolean("IS_LOCATION_SERVICE_RUNNING", true))
    }

    @Test
    fun withLocationOffTheDriverTurnsItOnInSettingsAndTheUpdatesStart() {
        signIn(state, "73330009").apply { online = true }
        shadowOf(appContext() as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val gps = shadowOf(appContext().getSystemService(LocationManager::class.java))
        // With permissions granted but location off, MainActivity must show gpsDialog and register
        // no location callback until the driver turns location on.
        gps.setLocationEnabled(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.gpsDialog?.isShowing == true }
        assertNull(main.locationCallback)
        main.gpsDialog!!.getButton(android.content.DialogInterface.BUTTON_POSITIVE).press()
        // Idling the main looper runs the button's click handling, so the settings activity has
        // been started before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val toSettings = shadowOf(main).nextStartedActivityForResult
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, toSettings.intent.action)
        // The driver turns location on and comes back
        gps.setLocationEnabled(true)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The result code is CANCELED, so the updates must start because location is now on, not
        // because of the code the settings screen returned.
        shadowOf(main).receiveResult(toSettings.intent, android.app.Activity.RESULT_CANCELED, null)
        waitUntil { main.locationCallback != null }
    }

    @Test
    fun aSilentTripRequestIsNotifiedAndAcceptedFromTheNotification() {
        val driver = signIn(state, "73330002").apply { online = true }
        val trip = state.createTrip("Rosa Vaca", "76111111", -17.78, -63.18, "Plaza", -17.77, -63.19, "Equipetrol")
        // Push type 1 with isSlientRequired set to 1 inside vOther must give exactly one
        // notification, on the ride-request channel and with Accept and Reject actions.
        push("1", trip.id, """{"isSlientRequired":1}""", "New trip request")
        val notifications = shadowOf(appContext().getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        assertEquals(appContext().getString(R.string.notificationChannelRideRequest), notifications[0].channelId)
        assertEquals(listOf("Accept", "Reject"), notifications[0].actions.map { it.title.toString() })

        // The device's part: the Accept action's broadcast reaches the app's receiver
        val accept = shadowOf(notifications[0].actions[0].actionIntent).savedIntent
        // The Accept PendingIntent's saved intent is delivered straight to ActionReceiver, the
        // step the system would take when the action is tapped.
        ActionReceiver().onReceive(appContext(), accept)
        // Accepting assigns the trip to this driver on the backend and then restarts the app at
        // SplashScreen.
        waitUntil { shadowOf(appContext() as android.app.Application).peekNextStartedActivity() != null }
        assertEquals(driver.id, trip.driverId)
        val restart = shadowOf(appContext() as android.app.Application).nextStartedActivity
        assertEquals(SplashScreen::class.java.name, restart.component!!.className)
        // Needed because the activity is started from a receiver's context, which has no activity
        // task of its own.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) // a fresh start, not the old screens
    }

    @Test
    fun pushesReachTheRunningAppAndOpenTheirScreens() {
        val driver = signIn(state, "73330003")
        val trip = state.createTrip("Rosa Vaca", "76111111", -17.78, -63.18, "Plaza", -17.77, -63.19, "Equipetrol").apply {
            // Assigning the trip to this driver ties the later pushes to it.
            driverId = driver.id; status = "2"
        }
        val opened = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = opened.get()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) != null }
        opened.pause().resume() // back from another screen

        // Push type 10 carries the trip id inside vOther and must open ChatActivity with that id
        // as KEY_TRIP_ID.
        push("10", "1", """{"nTripId":"${trip.id}","vUserName":"Rosa Vaca"}""")
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(trip.id, chat.getStringExtra("KEY_TRIP_ID"))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivity) // the push is handled once

        // Type 5 must replace the container's fragment with RatingReviewsFragment, and type 2 must
        // then bring back HomeFragment, while the activity stays in front.
        push("5", trip.id, "{}")
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is RatingReviewsFragment }
        push("2", trip.id, "{}")
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment }
    }

    @Test
    fun aNewTokenIsSavedAndSentOnLaterCalls() {
        val driver = signIn(state, "73330004")
        // The service only receives the token here; it reaches the driver record through
        // MainActivity's later backend calls, so the wait shows that it was both kept and sent.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-2")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { driver.pushToken == "fcm-token-2" }
    }
}
