/*
 * Starts the main screen with NEW_TASK and CLEAR_TASK, which empties the back stack so Back cannot
 * return to the finished trip's screens; finish then closes this activity.
 */
package app.driver.callbacks

import android.content.Intent
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.TripDetailAfterTripCompletionActivity

/**
 * Clears the existing task and opens the main screen.
 */
class TripCompletionNavigator(
    private val activity: TripDetailAfterTripCompletionActivity
) : Runnable {

    override fun run() {
        val i = Intent(activity, MainActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(i)
        activity.finish()
    }
}
