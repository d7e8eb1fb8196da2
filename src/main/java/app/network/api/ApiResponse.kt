/*
 * Holds one mutable request state: a ResponseStatus, optional JSON data and a message. The
 * shortcut setters overwrite these fields in place and return the same object for chaining.
 */
package app.network.api

import com.google.gson.JsonElement
import java.io.Serializable

class ApiResponse : Serializable {
    /**
     * Unset until a setter runs; reading it, or calling toString, before then throws.
     */
    lateinit var status: ResponseStatus
    var data: JsonElement? = null
    var message: String = ""
    var pagination: Pagination = Pagination()

    operator fun set(
        status: ResponseStatus,
        data: JsonElement?,
        message: String?
    ): ApiResponse {
        this.status = status
        this.data = data
        // A null message is stored as an empty string, so message is never null; pagination is
        // left unchanged.
        this.message = message ?: ""
        return this
    }

    fun setError(error: String): ApiResponse {
        set(ResponseStatus.ERROR, null, error)
        return this
    }

    fun setLoading(): ApiResponse {
        set(ResponseStatus.LOADING, null, "")
        return this
    }

    fun setNoInternet(): ApiResponse {
        set(ResponseStatus.NO_INTERNET, null, "No internet connection")
        return this
    }

    fun setSessionExpired(): ApiResponse {
        set(ResponseStatus.SESSION_EXPIRED, null, "Session Expired! Log in again.")
        return this
    }

    fun setSuccess(data: JsonElement, msg: String): ApiResponse {
        set(ResponseStatus.SUCCESS, data, msg)
        return this
    }

    override fun toString(): String {
        return "ApiResponse(status=$status, message='$message'"
    }

}
