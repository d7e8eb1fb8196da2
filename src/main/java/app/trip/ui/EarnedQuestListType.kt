/*
 * Gson TypeToken that captures List<QuestEarnedModel?> for parsing the Earned JSON array.
 */
package app.trip.ui

import com.app.pickapp.driver.models.QuestEarnedModel
import com.google.gson.reflect.TypeToken

class EarnedQuestListType : TypeToken<List<QuestEarnedModel?>>()
