/*
 * Drives the driver's record screens in Robolectric against the shared test backend. Each test
 * seeds the backend's state with a driver and trips, signs that driver in on the device and builds
 * MainActivity. It then taps a side-menu entry and waits until the expected fragment fills
 * fragment_container. Because every screen loads its data through network calls, assertions poll
 * fragment fields, view texts and adapter counts with waitUntil. leaveAndReturnTo checks that a
 * screen which rebuilds its view after Back shows its data once, not twice. The last test opens
 * TripHistoryDetailActivity directly with a trip id in its intent.
 */
package com.app.pickapp.driver

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.trip.ui.EarningFragment
import app.trip.ui.QuestEarningFragment
import app.trip.ui.ReferralRewardsFragment
import app.trip.ui.RatingReviewsFragment
import app.trip.ui.TripHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** The driver's records, opened from the side menu. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest : BackendTest() {

    /** Lets the screen lay out [this] list, as the device does before a tap. */
    private fun View.layoutFully() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

    /** A signed-in driver with [ended] completed trips of today, on the screen the menu entry [menu] opens. */
    private inline fun <reified F : Fragment> openFromMenu(mobile: String, menu: Int, ended: Int = 0,
                                                           prepare: (backend.State.Driver) -> Unit = {}): Pair<backend.State.Driver, F> {
        // signIn runs before prepare, so prepare gets a driver with an id to attach trips to. Both
        // run before MainActivity is built, so the first request the screen sends already finds
        // every seeded record.
        val driver = signIn(state, mobile)
        prepare(driver)
        // Each ended trip is completed (status "2") with fare 20.0 and 2.5 km. The loop index goes
        // into the rider's name and phone so the trips differ. For example, ended = 3 adds 3 ×
        // 20.0 = 60 in fares, which the earnings test looks for.
        repeat(ended) {
            state.createTrip("Rider $it", "7600000$it", -17.78, -63.18, "Plaza", -17.77, -63.19, "Equipetrol").apply {
                driverId = driver.id; status = "2"; fare = 20.0; distanceKm = 2.5
            }
        }
        // setup() takes the activity through create, start and resume, so the drawer and its menu
        // list exist before tapMenu touches them.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.tapMenu(menu)
        // The fragment transaction is posted, not run at once. The wait turns the main looper
        // until the container holds an F, and the cast below relies on that.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is F }
        return driver to main.supportFragmentManager.findFragmentById(R.id.fragment_container) as F
    }

    /**
     * Finds the entry whose menuName equals the string resource id [menu], then brings its row on
     * screen and presses it. A row is only pressed after the drawer is open and the list has laid
     * it out.
     */
    private fun MainActivity.tapMenu(menu: Int) {
        openDrawer()
        val menuList = findViewById<RecyclerView>(R.id.rvMenu)
        val position = sideMenuItems.indexOfFirst { it.menuName == menu }
        menuList.scrollToPosition(position) // the user scrolls the menu to the entry
        // scrollToPosition takes effect only on the next layout pass. Idling the looper runs that
        // pass, so the view holder for the position exists when it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // press() refuses a view that is hidden or has zero size, so this throws if the drawer did
        // not open or the row was not laid out.
        menuList.findViewHolderForAdapterPosition(position)!!.itemView.press()
    }

    /** Opens another screen from the menu and comes back with Back, so [screen] shows its view anew. */
    private fun MainActivity.leaveAndReturnTo(screen: Fragment) {
        // Replacing the container with the ratings screen destroys [screen]'s view, while the
        // fragment itself stays on the back stack.
        tapMenu(R.string.menuRatingNReviews)
        waitUntil { supportFragmentManager.findFragmentById(R.id.fragment_container) is RatingReviewsFragment }
        // Back pops that replacement, and [screen] builds its view again from onCreateView.
        onBackPressedDispatcher.onBackPressed()
        // The identity check (===) requires the same fragment instance, so any list it kept in its
        // fields is carried into the new view. Waiting for a non-null view ensures the rebuilt
        // view is ready before callers read it.
        waitUntil { supportFragmentManager.findFragmentById(R.id.fragment_container) === screen && screen.view != null }
    }

    /**
     * Twelve completed trips against pages of ten: the first load shows 10 trips and flags more,
     * and the second load appends the last 2.
     */
    @Test
    fun historyListsTheEndedTripsAPageAtATime() {
        val (_, history) = openFromMenu<TripHistoryFragment>("79990001", R.string.menuHistory, ended = 12)
        // Ten a page: the stand-in says more follow, and the next request starts at ten
        waitUntil { history.trips.size == 10 && history.hasMorePages }
        assertEquals(10, history.currentOffset)
        // Asks the view model directly for the next page, rather than scrolling the list, using
        // the fragment's own offset and trip-type filter.
        history.viewModel.loadTripHistory(history.currentOffset, history.tripTypeFilter)
        // The second page brings the remaining 2, so the list holds 12 and hasMorePages turns
        // false.
        waitUntil { history.trips.size == 12 && !history.hasMorePages }
    }

    /**
     * Seeds one parent trip of type "9" with no drop-off and two child trips of type "9" linked to
     * it through parentId. The default tab lists none of them. The multi-dispatch tab lists only
     * the parent, and tapping it opens SubTripsFragment with the two steps.
     */
    @Test
    fun aMultiDispatchTripOpensItsStepsList() {
        val (_, history) = openFromMenu<TripHistoryFragment>("79990011", R.string.menuHistory) { d ->
            val parent = state.createTrip("Tienda", "76000011", -17.78, -63.18, "Plaza", null, null, "").apply {
                driverId = d.id; status = "2"; type = "9"
            }
            repeat(2) {
                state.createTrip("Tienda", "76000011", -17.78, -63.18, "Plaza", -17.77, -63.19, "Stop $it").apply {
                    driverId = d.id; status = "2"; type = "9"; parentId = parent.id
                }
            }
        }
        // Waits on the SUCCESS status rather than on the list, because the expected list is empty
        // and an empty list also holds before the load finishes.
        waitUntil { history.viewModel.tripHistoryLiveData.value?.status == app.network.api.ResponseStatus.SUCCESS }
        assertTrue(history.trips.isEmpty())
        history.requireView().findViewById<View>(R.id.tabMultiDispatch).press()
        // One row: the parent stands for the group, and its two steps are not listed separately.
        waitUntil { history.trips.size == 1 }
        val list = history.requireView().findViewById<RecyclerView>(R.id.rvTripHistory)
        list.layoutFully()
        // layoutFully idles the main looper so the row is bound before its view holder is fetched
        // and pressed.
        list.findViewHolderForAdapterPosition(0)!!.itemView.press()
        val main = history.requireActivity()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is app.trip.ui.SubTripsFragment }
        // The steps screen reuses the rvTripHistory id, so this finds its list through the
        // activity. Its two rows are the two child trips.
        assertEquals(2, main.findViewById<RecyclerView>(R.id.rvTripHistory).adapter!!.itemCount)
        // Back on the steps from another screen, each step is listed once
        val steps = main.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        (main as MainActivity).leaveAndReturnTo(steps)
        // After the view is rebuilt the count is still 2, not 4, so the steps are not appended a
        // second time.
        assertEquals(2, steps.requireView().findViewById<RecyclerView>(R.id.rvTripHistory).adapter!!.itemCount)
    }

    /**
     * A driver with no trips at all sees the no-data image once the load returns, with nothing in
     * the list.
     */
    @Test
    fun aDriverWithoutTripsSeesAnEmptyHistory() {
        val (_, history) = openFromMenu<TripHistoryFragment>("79990002", R.string.menuHistory)
        waitUntil { history.requireView().findViewById<View>(R.id.imgNoDataFound).visibility == View.VISIBLE }
        assertTrue(history.trips.isEmpty())
    }

    /**
     * Three completed trips at 20.0 each give a weekly total of 60. The 95 minutes are stored
     * under today's date, the first ten characters of State.now(), and show as "1 hr 35 min"
     * because 95 = 60 + 35. earnings holds seven entries, one per day of the week.
     */
    @Test
    fun theWeeksEarningsAddUpTheCompletedTrips() {
        val (_, earnings) = openFromMenu<EarningFragment>("79990003", R.string.menuEarning, ended = 3) { driver ->
            driver.onlineMinutes[backend.State.now().substring(0, 10)] = 95 // online for 95 minutes today
        }
        waitUntil { earnings.earnings.size == 7 }
        // Only checks that "60" appears in the total, so any currency sign or decimals around the
        // number still pass.
        waitUntil { earnings.requireView().findViewById<TextView>(R.id.txtTotalWeeklyEarning).text.contains("60") }
        assertEquals("3", earnings.requireView().findViewById<TextView>(R.id.txtTotalTrips).text.toString())
        assertEquals("1 hr 35 min", earnings.requireView().findViewById<TextView>(R.id.txtTotalConnectedTime).text.toString())
        // Back on the week from another screen, the chart still labels seven days
        (earnings.requireActivity() as MainActivity).leaveAndReturnTo(earnings)
        // After the view is rebuilt, the chart still has one x-axis label per day of the week.
        assertEquals(7, earnings.requireView().findViewById<com.github.mikephil.charting.charts.BarChart>(R.id.chart).xAxis.labelCount)
    }

    /**
     * Two trips fall in the current week. A third, dated one week back, is added after the screen
     * has loaded. The previous-week button must ask for that week and show 1 trip, and the
     * next-week button must ask for the current week again and show 2.
     */
    @Test
    fun previousAndNextWeekAskForThoseWeeks() {
        val (driver, earnings) = openFromMenu<EarningFragment>("79990012", R.string.menuEarning, ended = 2)
        state.createTrip("Rider", "76000012", -17.78, -63.18, "Plaza", -17.77, -63.19, "Equipetrol").apply {
            driverId = driver.id; status = "2"; fare = 15.0
            // LocalDate.toString gives the ISO date, so createdDate reads like "YYYY-MM-DD
            // 10:00:00", exactly seven days before today.
            createdDate = java.time.LocalDate.now().minusWeeks(1).toString() + " 10:00:00"
        }
        val trips = earnings.requireView().findViewById<TextView>(R.id.txtTotalTrips)
        waitUntil { trips.text.toString() == "2" }
        earnings.requireView().findViewById<View>(R.id.btnPreviousWeek).press()
        waitUntil { trips.text.toString() == "1" }
        earnings.requireView().findViewById<View>(R.id.btnNextWeek).press()
        waitUntil { trips.text.toString() == "2" }
    }

    /**
     * One completed trip carries the rider's rating "5" and a written review. The ratings screen
     * lists it in a single row whose txtFeedback shows that review. The list's id is
     * rvQuestEarnedList, shared with the quest screen.
     */
    @Test
    fun theReviewsRidersGaveAreListed() {
        val (_, reviews) = openFromMenu<RatingReviewsFragment>("79990004", R.string.menuRatingNReviews) { driver ->
            state.createTrip("Rosa", "76000009", -17.78, -63.18, "Plaza", null, null, "").apply {
                driverId = driver.id; status = "2"; riderRate = "5"; riderReview = "Safe driver"
            }
        }
        // The screen loads on its own when it opens, so the wait is only for the adapter to get
        // its one row.
        val list = reviews.requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList)
        waitUntil { list.adapter?.itemCount == 1 }
        // Runs the main looper so the row's view holder exists before its feedback text is read.
        list.layoutFully()
        assertEquals("Safe driver", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtFeedback).text)
    }

    /**
     * Another driver already owns "TAKEN123". The signed-in driver's code is changed in the
     * backend after signIn saved the session, so the screen must show the backend's code and also
     * write it into the saved session. A referred driver with one completed 50.0 trip gives one
     * reward, and its total shows "1.00". Saving a taken code shows the server's refusal and keeps
     * the old code. Saving a free code updates the backend, the screen and the session.
     */
    @Test
    fun referralsShowTheCodeAndTheReferredAndATakenCodeIsRefused() {
        state.registerDriver("79990006", "+591", "secret123", "Eva", "Rojas").referralCode = "TAKEN123"
        val (driver, referral) = openFromMenu<ReferralRewardsFragment>("79990007", R.string.referral_rewards) { driver ->
            driver.referralCode = "NEWCODE7" // changed since the session was saved
            // The referred driver is linked to the signed-in one only through enteredReferralCode,
            // which equals the new code.
            val referred = state.registerDriver("79990008", "+591", "secret123", "Juan", "Perez").apply { enteredReferralCode = driver.referralCode }
            state.createTrip("Rider", "76000020", -17.78, -63.18, "Plaza", -17.77, -63.19, "Equipetrol").apply {
                driverId = referred.id; status = "2"; fare = 50.0
            }
        }
        val view = referral.requireView()
        waitUntil { view.findViewById<TextView>(R.id.tvReferralCode).text.toString() == "NEWCODE7" }
        assertEquals("NEWCODE7", app.ui.feedback.AppPreferences.getUserSession(appContext()).vReferralCode)
        // The counts are asserted right after each tab press with no wait, so switching tabs must
        // show data the screen has already loaded.
        view.findViewById<View>(R.id.rlReferred).press()
        assertEquals(1, view.findViewById<RecyclerView>(R.id.rvReferredUsers).adapter!!.itemCount)
        // The referred driver's completed trip earned a reward
        view.findViewById<View>(R.id.rlHistory).press()
        assertEquals(1, view.findViewById<RecyclerView>(R.id.rvrefferalEarning).adapter!!.itemCount)
        // The reward earned from the referred driver's completed trip appears in the total.
        assertTrue(view.findViewById<TextView>(R.id.txtTotalEraning).text.contains("1.00"))

        // Returns to the own-code tab first, because press() only accepts the edit icon while it
        // is shown.
        view.findViewById<View>(R.id.rlYourCode).press()
        view.findViewById<View>(R.id.ImgEditReferral).press()
        // getLatestDialog returns the dialog shown most recently, which is the edit dialog just
        // opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtNewReferralCode).setText("TAKEN123")
        dialog.findViewById<View>(R.id.btnSave).press()
        // The snackbar appears only after the backend answers the save request, hence the wait.
        waitUntil { referral.requireActivity().snackbarTexts().isNotEmpty() }
        assertEquals(listOf("This referral code is already taken"), referral.requireActivity().snackbarTexts())
        // The refused save left the backend's record unchanged.
        assertEquals("NEWCODE7", driver.referralCode)

        // Each edit opens a fresh dialog, so the latest one is fetched again instead of reusing
        // the first.
        view.findViewById<View>(R.id.ImgEditReferral).press()
        val free = ShadowDialog.getLatestDialog()
        free.findViewById<EditText>(R.id.edtNewReferralCode).setText("ANA2026LP")
        free.findViewById<View>(R.id.btnSave).press()
        // Waits in order: first for the backend record, then for the text on screen, then checks
        // the saved session.
        waitUntil { driver.referralCode == "ANA2026LP" }
        waitUntil { view.findViewById<TextView>(R.id.tvReferralCode).text.toString() == "ANA2026LP" }
        assertEquals("ANA2026LP", app.ui.feedback.AppPreferences.getUserSession(appContext()).vReferralCode)
    }

    /**
     * Three completed trips earn one of the backend's quests. The earned tab lists 1 quest and the
     * upcoming tab lists 1 more. Tapping the earned quest opens its detail screen, which shows 3
     * rides.
     */
    @Test
    fun questsShowTheEarnedBonusAndTheNextOne() {
        val (_, quests) = openFromMenu<QuestEarningFragment>("79990009", R.string.menuQuestEarning, ended = 3)
        val view = quests.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvQuestEarnedList)
        waitUntil { list.adapter?.itemCount == 1 }
        view.findViewById<View>(R.id.tabUpcoming).press()
        // The row count is 1 on both tabs, so the wait also requires the tab to be selected;
        // otherwise the count alone could pass before the switch happens.
        waitUntil { list.adapter?.itemCount == 1 && view.findViewById<View>(R.id.tabUpcoming).isSelected }

        view.findViewById<View>(R.id.tabEarned).press()
        // The same check going back, so the pressed row below belongs to the earned list.
        waitUntil { list.adapter?.itemCount == 1 && view.findViewById<View>(R.id.tabEarned).isSelected }
        list.layoutFully()
        list.findViewHolderForAdapterPosition(0)!!.itemView.press()
        val main = quests.requireActivity()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is app.trip.ui.QuestEarnedDetailFragment }
        assertEquals("3", main.findViewById<TextView>(R.id.txtTotalRides).text.toString())
    }

    /**
     * Opens a completed, unrated trip's detail screen directly by passing its id as KEY_ID. The
     * give-feedback form shows once the details load. Submitting 3 stars with a comment swaps in
     * the given-feedback view and stores the rating on the backend's trip.
     */
    @Test
    fun aTripFromTheHistoryCanStillBeRated() {
        val driver = signIn(state, "79990010")
        val trip = state.createTrip("Rosa", "76000010", -17.78, -63.18, "Plaza", -17.77, -63.19, "Equipetrol").apply {
            driverId = driver.id; status = "2"; fare = 20.0
        }
        val detail = Robolectric.buildActivity(TripHistoryDetailActivity::class.java,
            android.content.Intent().putExtra("KEY_ID", trip.id)).setup().get()
        waitUntil { detail.findViewById<View>(R.id.giveFeedbackView).visibility == View.VISIBLE }
        detail.findViewById<com.willy.ratingbar.ScaleRatingBar>(R.id.ratingBarRider).rating = 3f
        detail.findViewById<EditText>(R.id.edtRiderFeedback).setText("Late but kind")
        detail.findViewById<View>(R.id.btnSubmitFeedbackForRide).press()
        waitUntil { detail.findViewById<View>(R.id.givenFeedbackView).visibility == View.VISIBLE }
        // The 3f from the rating bar reaches the backend as the string "3.0".
        assertEquals("3.0", trip.rating)
    }
}
