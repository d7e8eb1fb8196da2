/*
 * Gson type token for parsing a JSON list of DeliveryDetailForFoodModel entries.
 */
package app.driver.callbacks

import com.app.pickapp.driver.models.DeliveryDetailForFoodModel
import com.google.gson.reflect.TypeToken

class FoodDetailListToken : TypeToken<List<DeliveryDetailForFoodModel?>?>()
