package app.driver.callbacks

import com.app.pickapp.driver.models.AddressSearchResponseModel_FlightMap
import com.google.gson.reflect.TypeToken

/**
 * Type token for parsing the address search response JSON.
 */
class AddressSearchTypeToken : TypeToken<AddressSearchResponseModel_FlightMap>()
