/*
 * Robolectric tests for the driver's trip screen, each checked against the backend's `state`. A
 * test signs a driver in, assigns a trip in a given status and launches MainActivity. It then
 * waits for TripDetailFragment showing that trip to fill the fragment container. From there it
 * fires slide completions, presses buttons and dialogs, and asserts on both the screen and the
 * trip record. Activities the screen starts are only recorded by Robolectric, so the tests read
 * them from the shadow, build them by hand and hand results back with receiveResult. As these
 * tests use them, status "0" is accepted but not started, "1" is started, "2" is ended and "3" is
 * cancelled.
 */
package com.app.pickapp.driver

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.trip.ui.TripDetailFragment
import app.ui.feedback.AppPreferences
import com.app.pickapp.driver.utils.slideView.SlideView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The ongoing-trip screen of an accepted trip, as the home call opens it. */
@RunWith(RobolectricTestRunner::class)
class TripTest : BackendTest() {
    /** A trip accepted by a signed-in driver, in [status], and the trip screen Main opens for it. */
    private fun openTrip(mobile: String, status: String): Triple<MainActivity, TripDetailFragment, backend.State.Trip> {
        val driver = signIn(state, mobile)
        // The pickup is -17.7834, -63.1821 and the dropoff is -17.7650, -63.1970. The end-trip
        // test and the navigation test both rely on these dropoff coordinates.
        val trip = state.createTrip("Rosa Vaca", "76111111", -17.7834, -63.1821, "Plaza 24 de Septiembre", -17.7650, -63.1970, "Equipetrol")
        trip.driverId = driver.id
        trip.status = status
        // setup() runs create, start and resume. Nothing here tells MainActivity which fragment to
        // show, so the trip screen must come from the activity's own loading.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment appears asynchronously. Matching tripId makes sure the screen is for this
        // trip and not some other screen in the container.
        waitUntil { (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as? TripDetailFragment)?.tripId == trip.id }
        return Triple(main, main.supportFragmentManager.findFragmentById(R.id.fragment_container) as TripDetailFragment, trip)
    }

    /**
     * Calls the slide's completion callback directly, as if the driver had finished the gesture.
     * No touch events are sent and the view's visibility is never checked, so a hidden slide can
     * be fired too.
     */
    private fun TripDetailFragment.slide(id: Int) = requireView().findViewById<SlideView>(id).let { it.changeListener.onSlideComplete(it) }

    /** The device has an app for [action] (a dialer, a map, a browser). */
    private fun deviceHandles(action: String, scheme: String) {
        // Robolectric's package manager resolves no implicit intents by default. This registers a
        // fake handler so that starting the intent finds an activity.
        val pm = shadowOf(appContext().packageManager)
        val app = ComponentName("com.example.handler", "com.example.handler.Main")
        pm.addActivityIfNotPresent(app)
        // CATEGORY_DEFAULT is needed because implicit startActivity only matches filters that
        // declare it.
        pm.addIntentFilterForActivity(app, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    @Test
    fun theDriverArrivesAndStartsTheTrip() {
        val (main, screen, trip) = openTrip("75550001", "0")
        assertEquals("#${trip.code}", main.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Rosa Vaca", screen.requireView().findViewById<TextView>(R.id.txtRiderName).text)
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.btnSlideToOnDestination).visibility)

        // The first slide marks arrival at the pickup. It then swaps in the start slide, which the
        // wait below relies on.
        screen.slide(R.id.btnSlideToOnDestination)
        waitUntil { screen.requireView().findViewById<View>(R.id.btnSlideToStartTrip).visibility == View.VISIBLE }
        assertTrue(trip.onDestination)

        screen.slide(R.id.btnSlideToStartTrip)
        // The SOS menu entry only shows once the trip has started, so its visibility marks that
        // the start went through.
        waitUntil { main.findViewById<View>(R.id.menuSos).visibility == View.VISIBLE }
        assertEquals("1", trip.status)
    }

    @Test
    fun withoutInternetTheStartSlideResetsAndNothingIsSent() {
        val (main, screen, trip) = openTrip("75550002", "0")
        // A null active network makes the connectivity check report no connection. The start slide
        // is fired without arriving first, which works because the slide helper ignores
        // visibility.
        shadowOf(appContext().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        screen.slide(R.id.btnSlideToStartTrip)
        waitUntil { main.snackbarTexts().isNotEmpty() }
        assertEquals(listOf(main.getString(R.string.no_internet)), main.snackbarTexts())
        // The status is still "0", which shows that no start request changed the trip.
        assertEquals("0", trip.status)
    }

    @Test
    fun aRefusedStartShowsTheServersMessage() {
        val (main, screen, trip) = openTrip("75550007", "0")
        // The trip is cancelled in the backend after the screen has opened, so the start request
        // is refused.
        trip.status = "3"
        screen.slide(R.id.btnSlideToStartTrip)
        waitUntil { main.snackbarTexts().isNotEmpty() }
        // The snackbar shows the server's own text rather than a local string resource.
        assertEquals(listOf("This trip can not change to that state"), main.snackbarTexts())
    }

    @Test
    fun endingTheTripRecordsWhereItEndedAndOpensTheSummary() {
        val (main, screen, trip) = openTrip("75550003", "1")
        val driver = state.driverById(trip.driverId)
        // actualMinutes is derived from startedAt, so the trip counts as about twelve minutes
        // long.
        trip.startedAt = System.currentTimeMillis() - 12 * 60_000 // started twelve minutes ago
        // The last saved location serves as the point where the trip ends. Here it is the dropoff,
        // which gives the distance below.
        AppPreferences.saveLocation(appContext(), -17.7650, -63.1970)
        screen.slide(R.id.btnSlideToEndTrip)
        val next = main.awaitNextActivity()
        assertEquals(TripDetailAfterTripCompletionActivity::class.java.name, next.component!!.className)
        assertEquals(trip.id, next.getStringExtra("KEY_ID"))
        assertEquals("2", trip.status)
        // The backend turns the end point into an address showing the coordinates to four
        // decimals.
        assertEquals("Street at -17.7650, -63.1970", trip.destinationAddress)
        assertEquals(2.58, trip.distanceKm, 0.01)
        // The fare table: base fare for the first km, then 4 a km and 0.5 a minute; the commission leaves the wallet
        assertTrue(trip.actualMinutes in 12..13)
        // Worked example: with 2.58 km and 12 minutes the fare is 10 + 4 × 1.58 + 0.5 × 12 =
        // 22.32.
        assertEquals(10 + 4 * (trip.distanceKm - 1) + 0.5 * trip.actualMinutes, trip.fare, 0.001)
        // The wallet ends at minus a tenth of the fare, for example -2.232 for 22.32. This
        // assertion therefore also implies the wallet began at zero.
        assertEquals(-trip.fare * 0.1, driver.wallet.toDouble(), 0.01)
    }

    @Test
    fun aMultiDispatchTripIsRunStepByStep() {
        val driver = signIn(state, "75550009")
        // The parent delivery has no drop-off of its own. Only its two child steps carry
        // destinations and recipient names.
        val parent = state.createTrip("Tienda Sol", "76333333", -17.7834, -63.1821, "Plaza", null, null, "").apply { type = "9"; driverId = driver.id }
        val steps = listOf(-17.7650 to -63.1970, -17.7700 to -63.1900).mapIndexed { i, (lat, lng) ->
            state.createTrip("Tienda Sol", "76333333", -17.7834, -63.1821, "Plaza", lat, lng, "Drop $i").apply {
                type = "9"; parentId = parent.id; driverId = driver.id; dropoffPersonName = "Person $i"
            }
        }
        for ((i, step) in steps.withIndex()) {
            // MainActivity is launched again for every step and must open the next unfinished one
            // by itself. That is why the wait matches step.id.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitUntil { (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as? TripDetailFragment)?.tripId == step.id }
            val screen = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as TripDetailFragment
            // Both steps are listed on every pass, whichever step is current.
            assertEquals(2, screen.requireView().findViewById<android.widget.LinearLayout>(R.id.containerMultiDispatchSteps).childCount)
            assertEquals("Person $i", screen.requireView().findViewById<TextView>(R.id.txtRiderName).text)
            // Arrival is reported only once, and it is recorded on the parent rather than on a
            // step.
            if (i == 0) {
                screen.slide(R.id.btnSlideToOnDestination)
                waitUntil { parent.onDestination }
                // Arriving opens the steps' delivery details
                assertEquals(DeliveryDetailsActivity::class.java.name, main.awaitNextActivity().component!!.className)
            }
            screen.slide(R.id.btnSlideToStartTrip)
            waitUntil { step.status == "1" }
            // Each step ends at its own destination, so each step's distance and fare are computed
            // from it.
            AppPreferences.saveLocation(appContext(), step.destinationLat!!, step.destinationLng!!)
            screen.slide(R.id.btnSlideToEndTrip)
            waitUntil { step.status == "2" }
            val summary = main.awaitNextActivity()
            assertEquals(TripDetailAfterTripCompletionActivity::class.java.name, summary.component!!.className)
            // The summary is keyed by the parent id and not by the step id.
            assertEquals(parent.id, summary.getStringExtra("KEY_PARENT_ID"))
        }
        assertEquals("2", parent.status)
        // The parent finishes only after its last step, and its fare is the sum of the step fares.
        assertEquals(steps.sumOf { it.fare }, parent.fare, 0.001)
    }

    @Test
    fun cancellingNeedsAReasonFromTheStandInAndEndsTheTrip() {
        val (main, screen, trip) = openTrip("75550004", "0")
        screen.slide(R.id.btnSlideToCancelTrip)
        // The cancel slide starts CancelTripReasonActivity for a result. Robolectric only records
        // that start, so the activity is built below from the recorded intent.
        val toReasons = shadowOf(main).nextStartedActivityForResult
        val reasons = Robolectric.buildActivity(CancelTripReasonActivity::class.java, toReasons.intent).setup().get()
        val list = reasons.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvCancelReasons)
        // The reason list comes from the backend and has three entries.
        waitUntil { list.adapter!!.itemCount == 3 }
        // Pressing cancel before any reason is chosen only shows select_cancel_reason. The trip
        // stays as it is.
        reasons.findViewById<View>(R.id.btnCancelTrip).press()
        waitUntil { reasons.snackbarTexts().isNotEmpty() }
        assertEquals(listOf(reasons.getString(R.string.select_cancel_reason)), reasons.snackbarTexts())

        // The RecyclerView has no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two steps.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.press()
        reasons.findViewById<View>(R.id.btnCancelTrip).press()
        // The activity finishes only after the backend has accepted the cancellation, so the
        // status is already "3" here.
        waitUntil { reasons.isFinishing }
        assertEquals("3", trip.status)
        // Robolectric does not deliver results between activities. The reasons screen's result
        // code and intent are handed back to main by hand, and main then opens the summary.
        shadowOf(main).receiveResult(toReasons.intent, shadowOf(reasons).resultCode, shadowOf(reasons).resultIntent)
        assertEquals(TripDetailAfterTripCompletionActivity::class.java.name, main.awaitNextActivity().component!!.className)
    }

    @Test
    fun sosTellsTheStandInAndCallsTheSosNumber() {
        val (main, _, trip) = openTrip("75550005", "1")
        // Without CALL_PHONE, ACTION_CALL could not be started.
        shadowOf(main.application).grantPermissions(Manifest.permission.CALL_PHONE)
        deviceHandles(Intent.ACTION_CALL, "tel")
        main.findViewById<View>(R.id.menuSos).press()
        val call = main.awaitNextActivity()
        assertEquals(Intent.ACTION_CALL, call.action)
        // The dialled number is read from the backend setting vSupportNumber rather than fixed in
        // the app.
        assertEquals("tel:" + state.settings.get("vSupportNumber").asString, call.dataString)
        waitUntil { state.sosCalls.isNotEmpty() }
        // The backend records each SOS as the trip id and the number, separated by a space.
        assertTrue(state.sosCalls.contains(trip.id + " " + state.settings.get("vSupportNumber").asString))
    }

    @Test
    fun navigationAndWhatsAppOpenTheirApps() {
        val (main, screen, _) = openTrip("75550006", "1")
        deviceHandles(Intent.ACTION_VIEW, "geo")
        deviceHandles(Intent.ACTION_VIEW, "https")
        screen.requireView().findViewById<View>(R.id.btnStartNavigation).press()
        // The geo uri points at the trip's dropoff. Kotlin's Double formatting drops the trailing
        // zeros, so -17.7650 appears as -17.765.
        assertEquals("geo:-17.765,-63.197?q=-17.765,-63.197", shadowOf(main).nextStartedActivity.dataString)

        screen.requireView().findViewById<View>(R.id.btnCallRider).press()
        // The call button first shows a dialog. Only its positive button opens WhatsApp with the
        // rider's phone from openTrip.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnPositive).press()
        assertEquals("https://api.whatsapp.com/send?phone=76111111", shadowOf(main).nextStartedActivity.dataString)
    }
}
