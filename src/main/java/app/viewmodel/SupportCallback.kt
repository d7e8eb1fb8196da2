package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.supportState, replacing whatever
 * value was there before.
 */
class SupportCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.supportState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.supportState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.supportState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.supportState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
