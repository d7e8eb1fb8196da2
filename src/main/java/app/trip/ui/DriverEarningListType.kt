/*
 * Gives Gson the generic type List<DriverEarningModel> for deserializing JSON arrays.
 */
package app.trip.ui

import com.app.pickapp.driver.models.DriverEarningModel
import com.google.gson.reflect.TypeToken

internal class DriverEarningListType : TypeToken<List<DriverEarningModel>>()
