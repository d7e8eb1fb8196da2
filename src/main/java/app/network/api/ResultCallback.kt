/*
 * Outcome events for a non-paged call, as ApiResponseCallback raises them.
 */
package app.network.api

import com.google.gson.JsonElement

interface ResultCallback {
    fun onSuccess(result: JsonElement, message: String)
    fun onError(error: String)
    fun onSessionExpired()
    fun onNoInternet()
}
