/*
 * Gson model of the server reply; the callbacks branch on status, which stays null when the JSON
 * omits it.
 */
package app.network.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

class ServerResponse {
    @SerializedName("status")
    val status: Int? = null

    @SerializedName("data")
    val data: JsonElement? = null

    @SerializedName("message")
    val message: String = ""

    @SerializedName("limit")
    val pagination: Pagination = Pagination()
}
