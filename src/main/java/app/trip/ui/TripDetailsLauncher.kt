/*
 * Picks a details screen from the ongoing trip's type and starts it with the id that type needs.
 * Types 8 and 11 open the food-order details screen. Types 5, 6, 7, 9 and 10 open the general
 * delivery details screen. Each launch fills either the trip id or the parent trip id and leaves
 * the other as an empty string. Each launch also marks the request as not for a completed trip.
 */
package app.trip.ui

import android.content.Intent
import com.app.pickapp.driver.DeliveryDetailsActivity
import com.app.pickapp.driver.DeliveryDetailsForFoodOrdersActivity
import com.app.pickapp.driver.models.OngoingTripModel

/**
 * Opens the details screen matching the ongoing trip's type. It does nothing without a view,
 * without an ongoing trip, or for types outside 5 to 11.
 */
internal class TripDetailsLauncher(private val activity: TripDetailFragment) : Runnable {
    override fun run() {
        if (activity.view == null)
            return

        if (activity.ongoingTrip != null && (typeIs(
                activity.ongoingTrip, "8"
            ) || typeIs(activity.ongoingTrip, "11"))
        ) {
            val intent = Intent(
                activity.context,
                DeliveryDetailsForFoodOrdersActivity::class.java
            )
            // Type 8 sends its own trip id. Type 11 sends an empty id and passes the parent trip
            // id below.
            intent.putExtra(
                "KEY_ID",
                if (typeIs(activity.ongoingTrip, "8")) activity.tripId else ""
            )
            intent.putExtra(
                "KEY_PARENT_ID",
                if (typeIs(activity.ongoingTrip, "8")) "" else activity.parentTripId
            )
            // Tells the details screen to load the ongoing trip rather than a completed one.
            intent.putExtra("KEY_GET_DETAIL_FOR_COMPLETED_TRIP", false)
            activity.startActivity(intent)
        } else {
            if (activity.ongoingTrip != null && (typeIs(activity.ongoingTrip, "5")
                        || typeIs(activity.ongoingTrip, "6")
                        || typeIs(activity.ongoingTrip, "7")
                        || typeIs(activity.ongoingTrip, "9")
                        || typeIs(activity.ongoingTrip, "10"))
            ) {
                val intent = Intent(activity.context, DeliveryDetailsActivity::class.java)
                // Types 5, 6 and 7 send the trip id with an empty parent id. Types 9 and 10 send
                // an empty id and the parent trip id.
                intent.putExtra(
                    "KEY_ID",
                    if (!typeIs(activity.ongoingTrip, "5") && !typeIs(
                            activity.ongoingTrip, "6"
                        ) && !typeIs(
                            activity.ongoingTrip,
                            "7"
                        )
                    ) "" else activity.tripId
                )
                intent.putExtra(
                    "KEY_PARENT_ID",
                    if (!typeIs(activity.ongoingTrip, "5") && !typeIs(
                            activity.ongoingTrip, "6"
                        ) && !typeIs(
                            activity.ongoingTrip,
                            "7"
                        )
                    ) activity.parentTripId else ""
                )
                intent.putExtra("KEY_GET_DETAIL_FOR_COMPLETED_TRIP", false)
                activity.startActivity(intent)
            }
        }
    }

    // Tells whether the trip carries the given type id (delivery types 5 to 11).
    private fun typeIs(trip: OngoingTripModel?, typeId: String): Boolean =
        trip?.nTripType == typeId

}
