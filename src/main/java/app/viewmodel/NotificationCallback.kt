package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.notificationState, so observers
 * see only the latest result.
 */
class NotificationCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.notificationState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.notificationState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.notificationState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.notificationState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
