/*
 * Highlights the tapped trip card on the delivery-details screen. It sets the number badge
 * elevation of every view in tripStepViews to 0 and the tapped card's badge to 20, then shows that
 * card's detail through bindDeliveryDetail.
 */
package app.driver.callbacks

import android.view.View
import android.widget.TextView
import com.app.pickapp.driver.DeliveryDetailsForFoodOrdersActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DeliveryDetailForFoodModel

class TripCardClickListener(
    private val activity: DeliveryDetailsForFoodOrdersActivity,
    private val model: DeliveryDetailForFoodModel
) : View.OnClickListener {

    override fun onClick(view: View) {

        for (v in activity.tripStepViews) {

            v.findViewById<TextView>(R.id.multiDispatchTripNumber).elevation =0f
        }

        view.findViewById<TextView>(R.id.multiDispatchTripNumber).elevation =20f
        activity.bindDeliveryDetail(model)
    }
}
