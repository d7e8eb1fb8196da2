package app.driver.callbacks

import com.app.pickapp.driver.models.CarModel
import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the full List<CarModel> type, which erasure would drop from a plain List.
 */
class CarListTypeToken : TypeToken<List<CarModel>>()
