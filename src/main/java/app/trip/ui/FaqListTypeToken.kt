/*
 * Carries the List<FaqModel> type for Gson parsing in FaqFragment.
 */
package app.trip.ui

import com.app.pickapp.driver.models.FaqModel
import com.google.gson.reflect.TypeToken

class FaqListTypeToken : TypeToken<List<FaqModel>>()
