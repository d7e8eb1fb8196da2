/*
 * Loads messages for a user id and trip id and exposes the result in messagesState, setting
 * loading first and then one of four outcomes from an anonymous ResultCallback. chatState is a
 * separate field that this class never writes; MessagesCallback fills it.
 */
package app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResultCallback
import com.google.gson.JsonElement

class MessagesViewModel : ViewModel() {
    fun loadMessages(nUserId: String, nTripId: String) {
        // Both ids are passed to the service as given, user first, then trip.
        val call = ApiClient.service!!.getMessages(nUserId, nTripId)
        messagesState.value = ApiResponse().apply { setLoading() }
        val resultCallback = object : ResultCallback {
            override fun onNoInternet() {
                messagesState.value = ApiResponse().apply { setNoInternet() }
            }

            override fun onError(message: String) {
                messagesState.value = ApiResponse().apply { setError(message) }
            }

            override fun onSessionExpired() {
                messagesState.value = ApiResponse().apply { setSessionExpired() }
            }

            override fun onSuccess(data: JsonElement, message: String) {
                messagesState.value = ApiResponse().apply { setSuccess(data, message) }
            }
        }
        call.enqueue(ApiResponseCallback(resultCallback))
    }

    val messagesState = MutableLiveData<ApiResponse>()
    val chatState = MutableLiveData<ApiResponse>()
}
