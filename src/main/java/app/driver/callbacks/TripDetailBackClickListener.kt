/*
 * Click listener that delegates to the trip detail activity's onBackPressed, so a view behaves
 * like the back action.
 */
package app.driver.callbacks

import android.view.View
import com.app.pickapp.driver.TripDetailAfterTripCompletionActivity

class TripDetailBackClickListener(private val activity: TripDetailAfterTripCompletionActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        activity.onBackPressed()
    }

}
