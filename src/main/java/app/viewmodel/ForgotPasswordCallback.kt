/*
 * Adapts the forgot-password request's outcomes into ApiResponse values on
 * AccountViewModel.forgotPasswordState, building one new object per outcome with apply. It feeds
 * the same view model as ChangePasswordCallback but a separate LiveData, so the two flows' results
 * never overwrite each other.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.forgotPasswordState, replacing whatever
 * value was there before.
 */
class ForgotPasswordCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.forgotPasswordState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.forgotPasswordState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.forgotPasswordState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.forgotPasswordState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
