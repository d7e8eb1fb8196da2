package app.trip.ui

import com.app.pickapp.driver.models.OngoingTripModel
import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps OngoingTripModel as the generic type, so Gson can read it at runtime.
 */
class OngoingTripTypeToken2 : TypeToken<OngoingTripModel>()
