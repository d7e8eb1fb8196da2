/*
 * Type token for a list of HeatMapLocationCoordinateModel, used to parse heat map points.
 */
package app.trip.ui

import com.app.pickapp.driver.models.HeatMapLocationCoordinateModel
import com.google.gson.reflect.TypeToken

class HeatMapLocationListType : TypeToken<List<HeatMapLocationCoordinateModel>>()
