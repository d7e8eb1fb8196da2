package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.bankState, replacing whatever
 * value was there before.
 */
class BankCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.bankState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.bankState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.bankState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.bankState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
