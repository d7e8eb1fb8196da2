package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.feedbackState, replacing whatever
 * value was there before.
 */
class FeedbackCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.feedbackState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.feedbackState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.feedbackState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.feedbackState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
