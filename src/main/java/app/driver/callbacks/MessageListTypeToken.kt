package app.driver.callbacks

import com.app.pickapp.driver.models.MessageModel
import com.google.gson.reflect.TypeToken

/**
 * Gives Gson the full List<MessageModel> type, which erasure would drop from a plain List.
 */
class MessageListTypeToken : TypeToken<List<MessageModel>>()
