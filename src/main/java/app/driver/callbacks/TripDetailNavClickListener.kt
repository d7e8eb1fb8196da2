/*
 * Opens the detailed delivery screen for a completed trip, choosing both the target activity and
 * the identifier to send from nTripType. Types 8 and 11 go to
 * DeliveryDetailsForFoodOrdersActivity, and all other types go to DeliveryDetailsActivity. In each
 * case exactly one of KEY_ID and KEY_PARENT_ID carries an id, and the other is an empty string.
 */
package app.driver.callbacks

import android.content.Intent
import android.view.View
import com.app.pickapp.driver.DeliveryDetailsActivity
import com.app.pickapp.driver.DeliveryDetailsForFoodOrdersActivity
import com.app.pickapp.driver.TripDetailAfterTripCompletionActivity
import com.app.pickapp.driver.models.TripDetailModel

class TripDetailNavClickListener(
    private val tripModel: TripDetailModel,
    private val activity: TripDetailAfterTripCompletionActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Example: type 8 sends tripId as KEY_ID with an empty KEY_PARENT_ID, while type 11 sends
        // an empty KEY_ID with parentId.
        if (tripModel.nTripType == "8" || tripModel.nTripType == "11") {
            activity.startActivity(
                Intent(activity, DeliveryDetailsForFoodOrdersActivity::class.java)
                    .putExtra("KEY_ID", if (tripModel.nTripType == "8") activity.tripId else "")
                    .putExtra("KEY_PARENT_ID", if (tripModel.nTripType == "8") "" else activity.parentId)
                    .putExtra("KEY_GET_DETAIL_FOR_COMPLETED_TRIP", true)
            )
        } else {
            // Types 5, 6 and 7 send tripId, and any other value sends parentId instead.
            activity.startActivity(
                Intent(activity, DeliveryDetailsActivity::class.java)
                    .putExtra("KEY_ID", if (tripModel.nTripType == "5" || tripModel.nTripType == "6" || tripModel.nTripType == "7") activity.tripId else "")
                    .putExtra("KEY_PARENT_ID", if (tripModel.nTripType == "5" || tripModel.nTripType == "6" || tripModel.nTripType == "7") "" else activity.parentId)
                    .putExtra("KEY_GET_DETAIL_FOR_COMPLETED_TRIP", true)
            )
        }
    }

}
