package app.driver.callbacks

import com.app.pickapp.driver.models.CancelReasonModel
import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the full List<CancelReasonModel> type, which erasure would drop from a plain List.
 */
class CancelReasonListTypeToken : TypeToken<List<CancelReasonModel>>()
