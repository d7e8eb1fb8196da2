/*
 * Back-stack listener that works out the logo's visibility again from whichever fragment is in the
 * container after each change.
 */
package app.driver.callbacks

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import app.trip.ui.HomeFragment
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R

/**
 * Keeps the toolbar's logo for the home screen only: going back to home shows it again, any
 * other screen hides it.
 */
class MainBackStackListener(private val activity: MainActivity) : FragmentManager.OnBackStackChangedListener {
    override fun onBackStackChanged() {
        // Looks at the fragment present after the change, not at the transaction, so pops and
        // pushes are handled the same way; an empty container gives null, which counts as not
        // home.
        val isHome = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is HomeFragment
        activity.findViewById<ImageView>(R.id.imgAppLogoInTitle).visibility = if (isHome) View.VISIBLE else View.GONE
    }
}
