package app.driver.callbacks

import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.google.gson.reflect.TypeToken

class AddressLookUpTypeToken : TypeToken<AddressLookUpResponseModel>()
