/*
 * Receives paged results with their pagination, or an error, session-expiry or offline event.
 */
package app.network.api

import com.google.gson.JsonElement

interface PagedCallback {
    fun onSuccess(result: JsonElement, pagination: Pagination, message: String)
    fun onError(error: String)
    fun onSessionExpired()
    fun onNoInternet()
}
