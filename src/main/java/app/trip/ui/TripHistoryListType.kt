/*
 * Gson type token that lets a JSON array deserialize into a List of TripHistoryModel.
 */
package app.trip.ui

import com.app.pickapp.driver.models.TripHistoryModel
import com.google.gson.reflect.TypeToken

internal class TripHistoryListType : TypeToken<List<TripHistoryModel>>()
