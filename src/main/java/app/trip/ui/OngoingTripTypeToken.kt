/*
 * Captures the OngoingTripModel type so Gson can deserialize JSON into it.
 */
package app.trip.ui

import com.app.pickapp.driver.models.OngoingTripModel
import com.google.gson.reflect.TypeToken

class OngoingTripTypeToken : TypeToken<OngoingTripModel>() {}
