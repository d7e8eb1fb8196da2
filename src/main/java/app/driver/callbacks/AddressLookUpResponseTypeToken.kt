package app.driver.callbacks

import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.google.gson.reflect.TypeToken

/**
 * Type token for parsing the address lookup response JSON.
 */
class AddressLookUpResponseTypeToken : TypeToken<AddressLookUpResponseModel>()
