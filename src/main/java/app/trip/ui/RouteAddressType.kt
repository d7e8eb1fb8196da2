package app.trip.ui

import com.app.pickapp.driver.models.FlightmapAddress
import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the FlightmapAddress type used in RouteAddressCallback.onSuccess.
 */
class RouteAddressType : TypeToken<FlightmapAddress>()
