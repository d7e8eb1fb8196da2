/*
 * Stores the registration-data request's outcome on AccountViewModel, which LoginCallback and
 * ResendOtpCallback also write to, each into a different holder, so these requests do not
 * overwrite each other.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

/**
 * Maps each request outcome onto a new ApiResponse in viewModel.registrationDataState, replacing whatever
 * value was there before.
 */
class RegistrationDataCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.registrationDataState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.registrationDataState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.registrationDataState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        // The data and message go into the same ApiResponse that is stored.
        viewModel.registrationDataState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
