/*
 * Writes each outcome of a request into MessagesViewModel.chatState as a new ApiResponse. It sets
 * no loading value, leaving that to whoever enqueues it, and chatState is not written anywhere
 * else in MessagesViewModel.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

class MessagesCallback(val viewModel: MessagesViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.chatState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.chatState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.chatState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.chatState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
