/*
 * Gson TypeToken that captures List<QuestUpcomingModel?> for parsing the Upcoming JSON array.
 */
package app.trip.ui

import com.app.pickapp.driver.models.QuestUpcomingModel
import com.google.gson.reflect.TypeToken

class UpcomingQuestListType : TypeToken<List<QuestUpcomingModel?>>()
