package app.driver.callbacks

import com.app.pickapp.driver.models.TripDetailModel
import com.google.gson.reflect.TypeToken

class TripDetailTypeToken2 : TypeToken<TripDetailModel>()
