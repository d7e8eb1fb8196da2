/*
 * Branches on the body's status field like ApiResponseCallback, but on success it also passes the
 * body's pagination to a PagedCallback. That pagination comes from the JSON key "limit" and keeps
 * its empty default Pagination when the key is absent. Null bodies and transport failures end in
 * onError or onNoInternet, and cancelled calls report nothing.
 */
package app.network.api

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui.feedback.AppInfo

class PagedResponseCallback(private val callback: PagedCallback) : Callback<ServerResponse> {

    override fun onResponse(call: Call<ServerResponse>, response: Response<ServerResponse>) {
        if (response.body() != null) {
            val body = response.body()
            when (body!!.status) {
                200 -> {
                    // success
                    callback.onSuccess(body.data!!, body.pagination, body.message)
                }
                401 -> {
                    // unauthorised
                    callback.onSessionExpired()
                }
                // Any status other than 200 or 401, including a missing one, yields onError with
                // the server's message.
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
            // Only "es" selects Spanish; every other language code falls back to English.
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
            // This must stay ahead of the timeout and connect checks, since those exceptions are
            // IOExceptions too.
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
        // Printed for every failure, including cancelled calls.
        t.printStackTrace()
    }

}
