/*
 * Turns each ResultCallback outcome of the change-password request into an ApiResponse set on
 * AccountViewModel.changePasswordState. The response is stored bare, not wrapped in an Event, so a
 * returning observer receives the last result again. Assignments go through value, which requires
 * the main thread.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.changePasswordState, so observers
 * see only the latest result.
 */
class ChangePasswordCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.changePasswordState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.changePasswordState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.changePasswordState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.changePasswordState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
