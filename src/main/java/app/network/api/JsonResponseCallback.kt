/*
 * Passes a Retrofit call that returns raw JSON to a SimpleCallback, which has no session-expiry
 * event. A parsed body goes to onSuccess with an empty message; otherwise the raw error body text,
 * or a generic message in the current language, goes to onError. Failures are handled as in the
 * other response callbacks, except that the timeout text has no exclamation mark.
 */
package app.network.api

import com.google.gson.JsonElement
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui.feedback.AppInfo

class JsonResponseCallback(private val callback: SimpleCallback) : Callback<JsonElement> {

    override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
        if (response.body() != null) {
            callback.onSuccess(response.body()!!, "")
        } else if (response.errorBody() != null) {
            // The body is read into a string before the try, so the catch below handles only
            // exceptions thrown by the callback's own onError.
            val errorBody = response.errorBody()!!.string()
            try {
                // The server's error text is passed on unparsed, for example a whole JSON object
                // as one string.
                callback.onError(errorBody)
            } catch (e: Exception) {
                println("onResponse : $e")
                // Reached only if the first onError threw; onError is then called again with the
                // generic message.
                when (AppInfo.languageCode) {
                    "en" -> {
                        callback.onError("Please try again")
                    }
                    "es" -> {
                        callback.onError("Por favor intenta de nuevo")
                    }
                    else -> {
                        callback.onError("Please try again")
                    }
                }
            }
        } else {
            when (AppInfo.languageCode) {
                "en" -> {
                    callback.onError("Please try again")
                }
                "es" -> {
                    callback.onError("Por favor intenta de nuevo")
                }
                else -> {
                    callback.onError("Please try again")
                }
            }
        }
    }

    override fun onFailure(call: Call<JsonElement>, t: Throwable) {
        when {
            call.isCanceled -> {
                // cancelled calls are not reported
            }
            // Checked before the timeout and connect cases, which are also IOExceptions, and
            // matches only ApiClient's offline message.
            t is IOException && t.message.equals("No internet connection", ignoreCase = true) -> {
                callback.onNoInternet()
            }
            t is SocketTimeoutException -> {
                callback.onError("Time out")
            }
            t is ConnectException -> {
                callback.onError("Could not connect to server!")
            }
            else -> {
                when (AppInfo.languageCode) {
                    "en" -> {
                        callback.onError("Please try again")
                    }
                    "es" -> {
                        callback.onError("Por favor intenta de nuevo")
                    }
                    else -> {
                        callback.onError("Please try again")
                    }
                }
            }
        }
        t.printStackTrace()
    }
}
