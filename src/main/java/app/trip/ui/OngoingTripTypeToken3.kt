package app.trip.ui

import com.app.pickapp.driver.models.OngoingTripModel
import com.google.gson.reflect.TypeToken

/**
 * Keeps the OngoingTripModel type at runtime so Gson can deserialize into it.
 */
internal class OngoingTripTypeToken3 : TypeToken<OngoingTripModel?>()
