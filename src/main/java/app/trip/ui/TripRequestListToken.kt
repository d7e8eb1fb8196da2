/*
 * Keeps List<TripRequestModel> as a Gson type, so list elements deserialize as that model.
 */
package app.trip.ui

import com.app.pickapp.driver.models.TripRequestModel
import com.google.gson.reflect.TypeToken

class TripRequestListToken : TypeToken<List<TripRequestModel>>()
