package app.trip.ui

import com.app.pickapp.driver.models.HeatMapLocationCoordinateModel
import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic list type so Gson can build a List of HeatMapLocationCoordinateModel despite
 * type erasure.
 */
class HeatMapCoordinateListType : TypeToken<List<HeatMapLocationCoordinateModel>>()
