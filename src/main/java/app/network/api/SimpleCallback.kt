/*
 * Outcome events for raw JSON calls, with no session-expiry event.
 */
package app.network.api

import com.google.gson.JsonElement

interface SimpleCallback {
    fun onSuccess(result: JsonElement, message: String)
    fun onError(error: String)
    fun onNoInternet()
}
