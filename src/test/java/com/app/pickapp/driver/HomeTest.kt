/*
 * Checks what a signed-in driver sees and does on Home: the dashboard figures, going online, open
 * requests with their estimates, accepting and rejecting, the heat map, the emergency call and the
 * double back to exit. openHome builds MainActivity and waits until the nearby-trips answer is
 * consumed and the online switch is visible, so later reads see loaded data. requestRow scrolls
 * the request list to a trip's row and returns its view. confirm presses the positive button of
 * the latest dialog, which every accept, reject and online toggle needs.
 */
package com.app.pickapp.driver

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.trip.ui.HeatMapFragment
import app.trip.ui.HomeFragment
import app.trip.ui.TripDetailFragment
import app.ui.feedback.AppInfo
import app.ui.feedback.FragmentNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen of a signed-in driver against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest : BackendTest() {
    /** MainActivity opened on Home, once the home call has answered. */
    private fun openHome(): Pair<MainActivity, HomeFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment
        // Both conditions are needed: consumed shows that the fragment has handled the latest
        // nearby-trips value, and the visible switch container shows that the home answer has been
        // applied.
        waitUntil { home.tripViewModel.nearbyTripsLiveData.value?.consumed == true && home.view?.findViewById<View>(R.id.onlineButtonContainer)?.visibility == View.VISIBLE }
        return main to home
    }

    private fun requestRow(home: HomeFragment, position: Int): View {
        val list = home.requireView().findViewById<RecyclerView>(R.id.rvTrips)
        list.scrollToPosition(position) // the user scrolls to the row
        // Advancing the main looper by 100 ms lets the list lay out the scrolled-to row, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Accepting, rejecting and going online all ask first; this presses the positive button of the
     * most recent dialog.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnPositive).press()

    @Test
    fun theDashboardListsTheOpenRequestsAndSetsTheFingerprint() {
        val driver = signIn(state, "74440001").apply { online = true; wallet = "25.00" }
        // A trip this driver completed today for a fare of 18, which the today's income figure
        // must include.
        state.createTrip("Ana", "76000011", -17.78, -63.18, "Plaza", -17.79, -63.19, "Equipetrol").apply {
            driverId = driver.id; status = "2"; fare = 18.0; completedDate = backend.State.now() // ended today
        }
        // An open request with no driver, which must appear exactly once in tripRequests.
        val trip = state.createTrip("Rosa", "76000001", -17.78, -63.18, "Plaza 24 de Septiembre", -17.79, -63.19, "Equipetrol")
        val (_, home) = openHome()
        assertEquals(1, home.tripRequests.count { it.id == trip.id })
        assertTrue(home.requireView().findViewById<TextView>(R.id.txtTodayIncome).text.contains("18"))
        assertTrue(home.requireView().findViewById<LinearLayout>(R.id.onlineOfflineView).isSelected)
        // The fingerprint is filled in asynchronously after Home opens, hence the wait.
        waitUntil { AppInfo.deviceFingerprint.isNotEmpty() }
        assertFalse(AppInfo.deviceFingerprint.contains("standinmerchant"))
    }

    @Test
    fun goingOnlineIsStoredAndALowWalletIsBlocked() {
        val driver = signIn(state, "74440002")
        val (_, home) = openHome()
        // Created after Home has loaded, so it can only show up through the refresh that going
        // online triggers.
        val request = state.createTrip("Eva", "76000002", -17.78, -63.18, "Plaza", -17.77, -63.19, "Equipetrol")
        home.requireView().findViewById<LinearLayout>(R.id.onlineOfflineView).press()
        confirm()
        waitUntil { driver.online }
        // Online, the request already open is listed
        waitUntil { home.tripRequests.any { it.id == request.id } }

        // A wallet of -12.50 must block going online: after the confirmation, a second dialog
        // quotes the amount, and the driver stays offline with the switch unselected.
        val blocked = signIn(state, "74440003").apply { wallet = "-12.50" }
        val (_, home2) = openHome()
        home2.requireView().findViewById<LinearLayout>(R.id.onlineOfflineView).press()
        confirm()
        waitUntil { home2.confirmDialog?.isShowing == true }
        assertTrue(home2.confirmDialog!!.findViewById<TextView>(R.id.txtDialogMessage)!!.text.contains("12.50"))
        assertFalse(blocked.online)
        assertFalse(home2.requireView().findViewById<LinearLayout>(R.id.onlineOfflineView).isSelected)
    }

    @Test
    fun aParcelRequestShowsItsEstimateAndAdvanceAndIsAccepted() {
        val driver = signIn(state, "74440018").apply { online = true }
        val trip = state.createTrip("Eva", "76000008", -17.7834, -63.1821, "Plaza", -17.7650, -63.1970, "Equipetrol").apply {
            type = "5"; advanceAmount = 15.0; dropoffPersonName = "Juan Perez"
        }
        val (main, home) = openHome()
        val row = requestRow(home, home.tripRequests.indexOfFirst { it.id == trip.id })
        // 2.58 km at 30 km/h: 6 minutes, and the fare table's price for them
        assertEquals("2.58 km", row.findViewById<TextView>(R.id.txtTripDistance).text)
        assertEquals("6 min", row.findViewById<TextView>(R.id.txtTripTime).text)
        assertTrue(row.findViewById<TextView>(R.id.txtEstimatedPrice).text.contains("19.33"))
        assertTrue(row.findViewById<TextView>(R.id.txtAdvancePayment).text.contains("15"))
        row.findViewById<View>(R.id.btnAccept).press()
        confirm()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is TripDetailFragment }
        assertEquals(driver.id, trip.driverId)
    }

    @Test
    fun acceptingARequestOpensTheOngoingTripScreen() {
        val driver = signIn(state, "74440004").apply { online = true }
        // A request with no destination (null coordinates and an empty address) must still be
        // accepted and open the trip screen titled with the trip's code.
        val trip = state.createTrip("Luis", "76000002", -17.78, -63.18, "Mercado Nuevo", null, null, "")
        val (main, home) = openHome()
        requestRow(home, home.tripRequests.indexOfFirst { it.id == trip.id }).findViewById<View>(R.id.btnAccept).press()
        confirm()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is TripDetailFragment }
        assertEquals(driver.id, trip.driverId)
        waitUntil { main.findViewById<Toolbar>(R.id.toolbar).title == "#${trip.code}" }
    }

    @Test
    fun rejectingARequestTakesItOffTheList() {
        val driver = signIn(state, "74440005").apply { online = true }
        val trip = state.createTrip("Ana", "76000003", -17.78, -63.18, "Cine Center", null, null, "")
        val (_, home) = openHome()
        requestRow(home, home.tripRequests.indexOfFirst { it.id == trip.id }).findViewById<View>(R.id.btnReject).press()
        confirm()
        // Rejection is recorded in the trip's rejectedBy, the row leaves tripRequests and the
        // refreshed list is consumed, while the trip stays unassigned.
        waitUntil { driver.id in trip.rejectedBy && home.tripRequests.none { it.id == trip.id } && home.tripViewModel.nearbyTripsLiveData.value?.consumed == true }
        assertEquals(null, trip.driverId)
    }

    @Test
    fun theHeatMapGetsTheBookedPickups() {
        signIn(state, "74440006")
        state.createTrip("Eva", "76000004", -17.7712, -63.1821, "Los Pozos", null, null, "")
        val (main, _) = openHome()
        val heatMap = HeatMapFragment()
        // Added with a back-stack entry, then the looper is idled so the fragment's view is
        // created and its data call starts.
        FragmentNavigator.replaceFragment(main, heatMap, R.id.fragment_container, true)
        shadowOf(Looper.getMainLooper()).idle()
        // The points the fragment hands to the map's HeatmapTileProvider
        val field = HeatMapFragment::class.java.getDeclaredField("coordinates").apply { isAccessible = true }
        waitUntil { (field.get(heatMap) as List<*>).isNotEmpty() }
        assertTrue(com.google.android.gms.maps.model.LatLng(-17.7712, -63.1821) in field.get(heatMap) as List<*>)
    }

    @Test
    fun theEmergencyButtonDialsTheSupportNumber() {
        signIn(state, "74440007")
        val (main, _) = openHome()
        main.openDrawer()
        main.findViewById<View>(R.id.btnEmergencyCall).press()
        // The drawer's emergency button must start ACTION_DIAL, which only opens the dial pad,
        // with the support number taken from the backend's settings.
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + state.settings.get("vSupportNumber").asString, dial.dataString)
    }

    @Test
    fun backOnHomeExitsOnlyWhenPressedTwice() {
        signIn(state, "74440008")
        val (main, _) = openHome()
        // The first back press only shows a toast and keeps the activity; a second press finishes
        // it.
        main.onBackPressed()
        assertEquals(main.getString(R.string.press_back_again), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
