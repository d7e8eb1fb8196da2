/*
 * Captures the generic type BalanceQrModel? so Gson can deserialise into it.
 */
package app.ui.feedback

import com.app.pickapp.driver.models.BalanceQrModel
import com.google.gson.reflect.TypeToken

class BalanceQrTypeToken : TypeToken<BalanceQrModel?>()
