/*
 * Gives Gson the full generic type List<CarManufacturerModel> for deserializing JSON arrays.
 */
package app.trip.ui

import com.app.pickapp.driver.models.CarManufacturerModel
import com.google.gson.reflect.TypeToken

class CarManufacturerListType : TypeToken<List<CarManufacturerModel>>()
