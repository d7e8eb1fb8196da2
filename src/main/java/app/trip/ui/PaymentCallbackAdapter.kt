/*
 * Adapts ResultCallback to a three-string Kotlin callback and runs every outcome on the UI thread
 * through Anko's async context.
 */
package app.trip.ui

import app.network.api.ResultCallback
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import com.google.gson.JsonElement

class PaymentCallbackAdapter(
  private val ref: AnkoAsyncContext<AddCardFragment>,
  private val callback: (String, String, String) -> Unit
) : ResultCallback {
  /**
   * Error, no-internet and session-expired all pass the same three blank strings, so the callback
   * cannot tell these failures apart.
   */
  override fun onError(message: String) {
    ref.uiThread {
      callback("","","")
    }
  }

  override fun onNoInternet() {
    ref.uiThread {
      callback("","","")
    }
  }

  override fun onSessionExpired() {
    ref.uiThread {
      callback("","","")
    }
  }

  /**
   * If any of the three keys is missing, get returns null and asString throws inside the UI-thread
   * block.
   */
  override fun onSuccess(data: JsonElement, message: String) {
    ref.uiThread {
      callback(
        data.asJsonObject.get("merchant_id").asString,
        data.asJsonObject.get("transaction_token").asString,
        data.asJsonObject.get("order_id").asString
      )
    }
  }
}
