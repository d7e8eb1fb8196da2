/*
 * Feeds the account view model's loginState from a login request: every outcome builds its own
 * ApiResponse, so a later outcome overwrites an earlier one rather than merging into it.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.loginState, replacing whatever
 * value was there before.
 */
class LoginCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        // apply hands back the new object after setting it up.
        viewModel.loginState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.loginState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.loginState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.loginState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
