package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.ratingState, replacing whatever
 * value was there before.
 */
class RatingCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.ratingState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.ratingState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.ratingState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.ratingState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
