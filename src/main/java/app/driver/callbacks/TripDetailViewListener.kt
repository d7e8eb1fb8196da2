/*
 * Switches the trip detail screen from its overview to the completed-trip panel and installs a
 * toolbar back action that undoes the switch. On click it hides the cancelled and overview
 * layouts, shows the completed layout, and sets a back icon whose handler depends on nTripType.
 * For type 3, the handler returns to the overview and installs a second back handler that leaves
 * the activity. For other types, it returns to the overview and removes the navigation icon.
 */
package app.driver.callbacks

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.app.pickapp.driver.R
import com.app.pickapp.driver.TripDetailAfterTripCompletionActivity
import com.app.pickapp.driver.models.TripDetailModel
import com.google.android.material.appbar.MaterialToolbar

class TripDetailViewListener(
    private val activity: TripDetailAfterTripCompletionActivity,
    private val tripModel: TripDetailModel
) : View.OnClickListener {

        override fun onClick(view: View) {
            // Every branch toggles the same three layouts, so exactly one of them is VISIBLE after
            // any click.
            activity.findViewById<LinearLayout>(R.id.cancelledTripView).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.completedTripView).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(R.id.overView).visibility = View.GONE
            activity.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).navigationIcon = ContextCompat.getDrawable(activity, R.drawable.ic_back)
            activity.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (tripModel.nTripType == "3") {
                        // If the overview is already showing, the press leaves the screen instead
                        // of switching panels.
                        if (activity.findViewById<LinearLayout>(R.id.overView).visibility == View.VISIBLE) {
                            activity.onBackPressed()
                        } else {
                            activity.findViewById<LinearLayout>(R.id.cancelledTripView).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.completedTripView).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.overView).visibility = View.VISIBLE
                            activity.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).navigationIcon = ContextCompat.getDrawable(activity, R.drawable.ic_back)
                            // Replacing the listener means the next toolbar press calls
                            // onBackPressed directly rather than coming back into this branch.
                            activity.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).setNavigationOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    activity.onBackPressed()
                                }
                            })
                        }
                    } else {
                        activity.findViewById<LinearLayout>(R.id.cancelledTripView).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.completedTripView).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.overView).visibility = View.VISIBLE
                        // Clearing the icon hides the toolbar navigation button once the overview
                        // is shown again.
                        activity.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).navigationIcon = null
                    }
                }
            })
        }

    }
