/*
 * Fetches driver earnings for a date range and the quest list, publishing loading, success,
 * no-internet, error or session-expired results as new ApiResponse objects in one shared
 * earningsState. Each method builds its call, sets loading, then enqueues the call wrapped in
 * ApiResponseCallback with an anonymous ResultCallback.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResultCallback
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EarningsViewModel : ViewModel() {
    fun loadDriverEarnings(startDate: Date, endDate: Date) {
        // A new formatter per call keeps SimpleDateFormat unshared. It formats in the device's
        // default time zone, with a four-digit year and zero-padded month and day. Locale.ENGLISH
        // keeps the digits ASCII whatever the device locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val call =
            ApiClient.service!!.getDriverEarning(sdf.format(startDate), sdf.format(endDate))
        earningsState.value = ApiResponse().apply { setLoading() }
        val resultCallback = object : ResultCallback {
            override fun onNoInternet() {
                earningsState.value = ApiResponse().apply { setNoInternet() }
            }

            override fun onError(message: String) {
                earningsState.value = ApiResponse().apply { setError(message) }
            }

            override fun onSessionExpired() {
                earningsState.value = ApiResponse().apply { setSessionExpired() }
            }

            override fun onSuccess(data: JsonElement, message: String) {
                earningsState.value = ApiResponse().apply { setSuccess(data, message) }
            }
        }
        call.enqueue(ApiResponseCallback(resultCallback))
    }

    val earningsState = MutableLiveData<ApiResponse>()
    fun loadQuestList() {
        val call = ApiClient.service!!.getQuestList()
        // Shares earningsState with loadDriverEarnings, so if both are in flight the field ends up
        // holding whichever response arrives last.
        earningsState.value = ApiResponse().apply { setLoading() }
        val resultCallback = object : ResultCallback {
            override fun onNoInternet() {
                earningsState.value = ApiResponse().apply { setNoInternet() }
            }

            override fun onError(message: String) {
                earningsState.value = ApiResponse().apply { setError(message) }
            }

            override fun onSessionExpired() {
                earningsState.value = ApiResponse().apply { setSessionExpired() }
            }

            override fun onSuccess(data: JsonElement, message: String) {
                earningsState.value = ApiResponse().apply { setSuccess(data, message) }
            }
        }
        call.enqueue(ApiResponseCallback(resultCallback))
    }

}
