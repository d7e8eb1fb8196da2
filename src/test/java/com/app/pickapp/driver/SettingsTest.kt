/*
 * Covers screens reached from settings: password change, support, terms, privacy policy, FAQ and
 * about us. Each test signs a driver in and builds MainActivity. open then places the screen
 * straight into fragment_container through FragmentNavigator, skipping the side menu. Tests press
 * views and then poll snackbar texts, the backend's state or the page loaded into a web view.
 */
package com.app.pickapp.driver

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.trip.ui.ChangePasswordFragment
import app.trip.ui.FaqFragment
import app.trip.ui.SettingsFragment
import app.trip.ui.SupportFragment
import app.ui.feedback.FragmentNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings, change password, support and FAQ of a signed-in driver. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : BackendTest() {

    /** MainActivity showing [screen] as the side menu opens it. */
    private inline fun <reified F : Fragment> open(mobile: String, screen: F): Pair<MainActivity, F> {
        // The driver is signed in before MainActivity is built, so the activity starts with a
        // saved session and token.
        signIn(state, mobile)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        FragmentNavigator.replaceFragment(main, screen, R.id.fragment_container, true)
        // The replacement is posted, so the looper is run until the container holds an F.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is F }
        return main to screen
    }

    /**
     * Three submissions, in order. Mismatched new passwords give the app's own message. A wrong
     * old password gives the server's message and leaves the password as it was. The correct old
     * password with matching new ones updates the backend. The third submission relies on the
     * first two leaving "secret123" in place.
     */
    @Test
    fun thePasswordChangesOnlyWithTheOldOneAndMatchingNewOnes() {
        val (main, _) = open("71230001", SettingsFragment())
        main.findViewById<View>(R.id.menuChangePassword).press()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is ChangePasswordFragment }
        val driver = state.findDriver("71230001", "+591")
        // Fills the three fields on the change-password screen, found through the activity, and
        // presses update.
        fun submit(old: String, new: String, again: String) {
            main.findViewById<EditText>(R.id.edtOldPass).setText(old)
            main.findViewById<EditText>(R.id.edtNewPass).setText(new)
            main.findViewById<EditText>(R.id.edtRetypeNewPass).setText(again)
            main.findViewById<View>(R.id.btnUpdatePassword).press()
        }
        submit("secret123", "newpass123", "newpass124")
        // Uses membership rather than equality, since an earlier snackbar may still be showing.
        waitUntil { main.getString(R.string.password_not_matched) in main.snackbarTexts() }

        submit("wrongpass1", "newpass123", "newpass123")
        waitUntil { "The old password is wrong" in main.snackbarTexts() }
        assertEquals("secret123", driver.password)

        submit("secret123", "newpass123", "newpass123")
        waitUntil { driver.password == "newpass123" }
    }

    /**
     * Pressing submit with an empty comment shows the enter_comment message and sends nothing.
     * With text, a query ending in that comment reaches state.queries. The chat icon starts a VIEW
     * intent to the chat link carrying the support phone number and empty text.
     */
    @Test
    fun aSupportQueryIsSentAndAnEmptyOneIsNot() {
        val (main, _) = open("71230002", SupportFragment())
        main.findViewById<View>(R.id.tvSupportSubmit).press()
        waitUntil { main.getString(R.string.enter_comment) in main.snackbarTexts() }
        // Matches with endsWith, so a stored query that carries more text before the comment still
        // counts.
        assertTrue(state.queries.none { it.endsWith("My wallet did not update") })

        main.findViewById<EditText>(R.id.edtCommnets).setText("My wallet did not update")
        main.findViewById<View>(R.id.tvSupportSubmit).press()
        waitUntil { state.queries.any { it.endsWith("My wallet did not update") } }

        // Registers an activity that handles VIEW intents on http, so the package manager resolves
        // the intent. The start is then recorded by the shadow instead of being dropped.
        val whatsApp = android.content.ComponentName("com.whatsapp", "com.whatsapp.Main")
        shadowOf(appContext().packageManager).addActivityIfNotPresent(whatsApp)
        shadowOf(appContext().packageManager).addIntentFilterForActivity(whatsApp, android.content.IntentFilter(android.content.Intent.ACTION_VIEW)
            .apply { addCategory(android.content.Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        main.findViewById<View>(R.id.imgWhatsapp).press()
        // nextStartedActivity returns the intent the icon started. Its data holds the phone number
        // and an empty text parameter.
        assertEquals("http://api.whatsapp.com/send?phone=+59170000000&text=", shadowOf(main).nextStartedActivity.dataString)
    }

    /**
     * Terms and privacy pages each come from the backend and are loaded into a web view. Back must
     * return to the settings screen between the two.
     */
    @Test
    fun termsAndPrivacyShowTheStandInsPages() {
        val (main, _) = open("71230005", SettingsFragment())
        main.findViewById<View>(R.id.menuTerms).press()
        assertTrue(main.awaitWebPage().contains("Terms and conditions"))
        // Returning to SettingsFragment shows the terms screen was pushed on top of settings
        // rather than replacing it.
        main.onBackPressedDispatcher.onBackPressed()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is SettingsFragment }
        main.findViewById<View>(R.id.menuPrivacyPolicy).press()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.fragment_container) is app.trip.ui.PrivacyPolicyFragment }
        assertTrue(main.awaitWebPage().contains("Privacy policy"))
    }

    /**
     * The backend serves two FAQ entries. Tapping a question shows its answer, and tapping it
     * again hides the answer.
     */
    @Test
    fun theFaqComesFromTheStandIn() {
        val (main, _) = open("71230003", FaqFragment())
        val list = main.findViewById<RecyclerView>(R.id.rvFAQ)
        waitUntil { list.adapter?.itemCount == 2 }
        // Measures and lays out the list by hand at 1080×1920, so rows are bound and have a size
        // press() accepts.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.viewQuestion).press()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txtAnswer).visibility)
        row.findViewById<View>(R.id.viewQuestion).press()
        assertEquals(View.GONE, row.findViewById<View>(R.id.txtAnswer).visibility)
    }

    /**
     * The about-us screen shows the page the backend serves, read from its web view.
     */
    @Test
    fun aboutUsShowsTheStandInsPage() {
        val (main, _) = open("71230004", app.trip.ui.AboutUsFragment())
        assertTrue(main.awaitWebPage().contains("About PickApp"))
    }
}
