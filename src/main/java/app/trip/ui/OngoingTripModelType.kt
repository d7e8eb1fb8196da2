package app.trip.ui

import com.app.pickapp.driver.models.OngoingTripModel
import com.google.gson.reflect.TypeToken

/**
 * Subclass gives Gson a reusable runtime Type for OngoingTripModel.
 */
internal class OngoingTripModelType : TypeToken<OngoingTripModel>()
