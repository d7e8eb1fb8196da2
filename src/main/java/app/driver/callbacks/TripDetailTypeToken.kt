package app.driver.callbacks

import com.app.pickapp.driver.models.TripDetailModel
import com.google.gson.reflect.TypeToken

/**
 * Type token for parsing the trip detail JSON.
 */
class TripDetailTypeToken : TypeToken<TripDetailModel>()
