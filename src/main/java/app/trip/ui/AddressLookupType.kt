/*
 * Gson type token used to build an AddressLookUpResponseModel from the lookup response data.
 */
package app.trip.ui

import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.google.gson.reflect.TypeToken

class AddressLookupType : TypeToken<AddressLookUpResponseModel>() {
}
