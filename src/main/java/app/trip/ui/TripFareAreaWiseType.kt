/*
 * Gives Gson the type TripFareAreaWiseModel for deserializing a single JSON object.
 */
package app.trip.ui

import com.app.pickapp.driver.models.TripFareAreaWiseModel
import com.google.gson.reflect.TypeToken

class TripFareAreaWiseType: TypeToken<TripFareAreaWiseModel>()
