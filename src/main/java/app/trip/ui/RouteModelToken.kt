/*
 * Gives Gson the full generic type for parsing route responses.
 */
package app.trip.ui

import com.app.pickapp.driver.models.DirectionDistanceModel_FlightMap
import com.google.gson.reflect.TypeToken

internal class RouteModelToken : TypeToken<DirectionDistanceModel_FlightMap>()
