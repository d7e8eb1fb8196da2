/*
 * Launches SplashScreen as the launcher would and checks where it routes. Before each test, the
 * backend's appVersion is set to version "1.0" with no forced update. A signed-out driver goes to
 * LoginActivity. A signed-in driver with location permission and GPS has the first fix reported to
 * the backend, and MainActivity is started once, showing HomeFragment. A forced newer version
 * keeps the splash up behind a dialog whose button opens vStoreURL.
 */
package com.app.pickapp.driver

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.network.api.ApiClient
import com.google.android.gms.location.LocationResult
import app.trip.ui.HomeFragment
import app.ui.feedback.AppPreferences
import com.google.gson.Gson
import com.app.pickapp.driver.models.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The app's start: the launcher opens SplashScreen, which checks the version and routes. */
@RunWith(RobolectricTestRunner::class)
class StartTest : BackendTest() {
    @Before
    fun resetVersion() {
        // The backend lives for the whole class, so a version change made by one test would
        // otherwise carry over to the next.
        state.appVersion.addProperty("vVersionName", "1.0")
        state.appVersion.addProperty("isForceUpdate", "0")
    }

    /**
     * setup() takes the splash through resume, so its version request and timers are already
     * posted.
     */
    private fun launch() = Robolectric.buildActivity(SplashScreen::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()

    @Test
    fun aSignedOutDriverIsSentToLogin() {
        val next = launch().awaitNextActivity()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // The login button is actually shown, not just present in the layout.
        assertTrue(login.findViewById<android.view.View>(R.id.btnLogin).isShown)
    }

    @Test
    fun aSignedInDriverReportsTheFirstFixAndOpensTheHomeScreen() {
        val driver = signIn(state, "71112222")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(appContext().getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val opened = Robolectric.buildActivity(SplashScreen::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        val splash = opened.get()
        // The device's part: the first location fix
        waitUntil { splash.locationCallback != null }
        // Pausing and resuming before the fix arrives; the later assertNull checks this does not
        // lead to a second start.
        opened.pause().resume() // the driver looks away and back before it
        splash.locationCallback!!.onLocationResult(LocationResult.create(listOf(Location("gps").apply { latitude = -17.78; longitude = -63.18 })))
        val next = splash.awaitNextActivity()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The backend received the fix's longitude for the signed-in driver.
        assertEquals(-63.18, driver.lng!!, 0.0)
        // Lets ten seconds of looper time pass. Since awaitNextActivity already took the first
        // intent, a null here means the splash started nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(splash).nextStartedActivity) // the home screen opens once

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Runs posted work so the home fragment's transaction is committed before the container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment)
    }

    @Test
    fun aForcedUpdateHoldsTheDriverOnTheSplash() {
        // The server reports a newer version and marks the update as forced.
        state.appVersion.addProperty("vVersionName", "9.9")
        state.appVersion.addProperty("isForceUpdate", "1")
        val splash = launch()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(splash.getString(R.string.goToPlayStore), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // Ten seconds of looper time pass with the dialog up, and the splash starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(splash).nextStartedActivity)
        // Update opens the store's https page in the device's browser
        val browser = android.content.ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(appContext().packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).press()
        shadowOf(Looper.getMainLooper()).idle()
        // The started intent's data is exactly the store URL the backend's appVersion holds.
        assertEquals(state.appVersion.get("vStoreURL").asString, shadowOf(splash).nextStartedActivity.dataString)
    }
}
