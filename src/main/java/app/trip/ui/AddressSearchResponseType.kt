/*
 * Gson type token for deserializing JSON into AddressSearchResponseModel_FlightMap.
 */
package app.trip.ui

import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import com.google.gson.reflect.TypeToken

internal class AddressSearchResponseType : TypeToken<AddressSearchResponseModel_FlightMap>()
