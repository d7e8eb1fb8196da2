/*
 * Click handler for a trip step that drops every step's trip-number badge to elevation 0, raises
 * the clicked one to 20, then binds that trip's details.
 */
package app.driver.callbacks

import android.view.View
import android.widget.TextView
import com.app.pickapp.driver.DeliveryDetailsActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DeliveryDetailModel

class TripSelectListener(
    private val activity: DeliveryDetailsActivity,
    private val model: DeliveryDetailModel
) : View.OnClickListener {
    
    override fun onClick(v: View) {
        activity.stepViews.forEach { stepView ->
            stepView.findViewById<TextView>(R.id.multiDispatchTripNumber).elevation = 0f
        }
        // The reset runs first, so only the clicked badge stays raised.
        v.findViewById<TextView>(R.id.multiDispatchTripNumber).elevation = 20f
        activity.bindDetails(model)
    }
}
