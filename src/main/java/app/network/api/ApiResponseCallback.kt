/*
 * Turns a Retrofit call that returns a ServerResponse into a ResultCallback event. The status
 * field inside the body, not the HTTP code, picks the branch. A missing body, which Retrofit gives
 * for non-2xx replies, and transport failures become onError or onNoInternet, and cancelled calls
 * report nothing.
 */
package app.network.api

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui.feedback.AppInfo

class ApiResponseCallback(private val callback: ResultCallback) : Callback<ServerResponse> {

    override fun onResponse(call: Call<ServerResponse>, response: Response<ServerResponse>) {
        val body = response.body()
        if (body != null) {
            when (body.status) {
                // Every 200 body must carry data; a null data throws here before onSuccess is
                // called.
                200 -> {
                    // success
                    callback.onSuccess(body.data!!, body.message)
                }
                401 -> {
                    // unauthorised
                    callback.onSessionExpired()
                }
                // The 400, 404 and 405 cases, and any other status, including one Gson leaves
                // null, all pass the server's message to onError.
                400 -> {
                    // bad request
                    callback.onError(body.message)
                }
                404 -> {
                    // page not found
                    callback.onError(body.message)
                }
                405 -> {
                    // method not allowed
                    callback.onError(body.message)
                }
                else -> {
                    // any other status code
                    callback.onError(body.message)
                }
            }
        } else {
            // Only "es" gets the Spanish text; every other code, including "en", gets the English
            // one.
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

    override fun onFailure(call: Call<ServerResponse>, t: Throwable) {
        when {
            call.isCanceled -> {
                // cancelled calls are not reported
            }
            // This must come before the timeout and connect checks, because both of those
            // exceptions are IOExceptions; it matches only the message thrown by ApiClient's
            // offline interceptor.
            t is IOException && t.message.equals("No internet connection", ignoreCase = true) -> {
                callback.onNoInternet()
            }
            t is SocketTimeoutException -> {
                callback.onError("Time out!")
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
        // Runs for every failure, cancelled calls included.
        t.printStackTrace()
    }
}
