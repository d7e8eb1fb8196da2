/*
 * Covers forward dispatch, in which the driver creates and starts a trip on the spot from Home's
 * menu. openForwardDispatch signs in, saves a fixed current location and picks the menu item. It
 * then waits until TripDetailFragment has loaded fares and filled the pickup field from that
 * location. The tests then work the drop search dialog, the passenger counter and the start slide,
 * and read the created trip back from the backend state.
 */
package com.app.pickapp.driver

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.trip.ui.HomeFragment
import app.trip.ui.LocationSearchDialogFragment
import app.trip.ui.TripDetailFragment
import app.ui.feedback.AppPreferences
import com.app.pickapp.driver.utils.slideView.SlideView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** A trip for a street passenger, created from the home menu. */
@RunWith(RobolectricTestRunner::class)
class ForwardDispatchTest : BackendTest() {
    /** The forward-dispatch screen opened from Home's menu, with the pickup at the driver's position and the area's fares. */
    private fun openForwardDispatch(mobile: String): Pair<MainActivity, TripDetailFragment> {
        signIn(state, mobile)
        // Saved before MainActivity is built, so the forward-dispatch screen reads it as the
        // pickup position.
        AppPreferences.saveLocation(appContext(), -17.7834, -63.1821)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as HomeFragment
        // Selecting the item on the fragment directly, as a toolbar tap would.
        home.onOptionsItemSelected(RoboMenuItem(R.id.menuForwardDispatch))
        // fareModel is set once the area's fares have answered, but the pickup text fills in
        // later, hence the second wait.
        waitUntil { (main.supportFragmentManager.findFragmentById(R.id.fragment_container) as? TripDetailFragment)?.fareModel != null }
        val screen = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as TripDetailFragment
        waitUntil { screen.requireView().findViewById<EditText>(R.id.edtTxtLocationFirst).text.isNotEmpty() }
        return main to screen
    }

    private fun View.layoutFully() {
        // Exact 1080x1920 specs give the list a real size, so it binds the rows the test then
        // taps.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun aStreetPassengersTripIsCreatedStartedWithTheSearchedDrop() {
        val (main, screen) = openForwardDispatch("77770001")
        val view = screen.requireView()
        assertEquals("Street at -17.7834, -63.1821", view.findViewById<EditText>(R.id.edtTxtLocationFirst).text.toString())

        view.findViewById<View>(R.id.edtTxtLocationSecond).press()
        // The dialog is looked up by its simple class name used as its tag, and its view exists
        // only after the transaction has run.
        waitUntil { (main.supportFragmentManager.findFragmentByTag(LocationSearchDialogFragment::class.java.simpleName) as? LocationSearchDialogFragment)?.view != null }
        val search = main.supportFragmentManager.findFragmentByTag(LocationSearchDialogFragment::class.java.simpleName) as LocationSearchDialogFragment
        search.requireView().findViewById<EditText>(R.id.edtSearchLocation).setText("equipetrol")
        val results = search.requireView().findViewById<RecyclerView>(R.id.rvSearchedLocations)
        // Typing "equipetrol" must return two places, and the first one is chosen.
        waitUntil { results.adapter!!.itemCount == 2 }
        results.layoutFully()
        results.findViewHolderForAdapterPosition(0)!!.itemView.press()
        assertEquals("Equipetrol, Santa Cruz", view.findViewById<EditText>(R.id.edtTxtLocationSecond).text.toString())
        // Choosing a drop triggers a fare estimate, which must exist before the slide so the
        // stored agreed fare can be compared with estimatedFare.
        waitUntil { screen.fareEstimate != null }

        // One press from the default makes the count 2, which the stored trip must carry.
        view.findViewById<View>(R.id.btnPlusPassengerForwardDispatch).press()
        view.findViewById<EditText>(R.id.edtRiderName).setText("Walk-in")
        view.findViewById<SlideView>(R.id.btnSlideToStartTripForwardDispatch).let { it.changeListener.onSlideComplete(it) }
        waitUntil { state.trips.any { it.riderName == "Walk-in" } }
        val trip = state.trips.first { it.riderName == "Walk-in" }
        // The toolbar shows the new trip's code once the screen has switched to the started trip.
        waitUntil { main.findViewById<Toolbar>(R.id.toolbar).title == "#${trip.code}" }
        assertEquals("1", trip.status)
        assertEquals("3", trip.type) // stored as a forward-dispatch trip, with the fare agreed on screen
        assertEquals(screen.estimatedFare, trip.agreedFare, 0.01)
        assertEquals("2", trip.passengers)
        assertEquals(-17.765, trip.destinationLat!!, 0.001)
    }

    @Test
    fun withoutADropTheDriverConfirmsFirstAndPassengersStayBetweenOneAndFour() {
        val (_, screen) = openForwardDispatch("77770002")
        val view = screen.requireView()
        // Minus at the default stays at 1, and five presses of plus stop at 4, so the count is
        // held within 1 to 4 both in the field and in the label.
        view.findViewById<View>(R.id.btnMinusPassengerForwardDispatch).press()
        assertEquals(1, screen.passengerCount)
        repeat(5) { view.findViewById<View>(R.id.btnPlusPassengerForwardDispatch).press() }
        assertEquals(4, screen.passengerCount)
        assertEquals("4", view.findViewById<TextView>(R.id.txtNoOfPassengersForwardDispatch).text.toString())

        val trips = state.trips.size
        // With no drop chosen, sliding asks for confirmation first; pressing the negative button
        // must close the dialog and create no trip, which the unchanged trip count checks.
        view.findViewById<SlideView>(R.id.btnSlideToStartTripForwardDispatch).let { it.changeListener.onSlideComplete(it) }
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.start_without_destination), confirm.findViewById<TextView>(R.id.txtDialogMessage).text)
        confirm.findViewById<TextView>(R.id.btnNegative).press()
        assertEquals(trips, state.trips.size)
        assertTrue(!confirm.isShowing)
    }
}
