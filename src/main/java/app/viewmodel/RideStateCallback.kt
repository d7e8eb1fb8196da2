/*
 * Writes each outcome of a request into AccountViewModel.rideState as a new ApiResponse and is
 * that field's only shown writer. It sets no loading value, leaving that to whoever enqueues it.
 */
package app.viewmodel

import app.network.api.ApiResponse
import app.network.api.ResultCallback
import com.google.gson.JsonElement

class RideStateCallback(val viewModel: AccountViewModel) : ResultCallback {
    override fun onNoInternet() {
        viewModel.rideState.value = ApiResponse().apply { setNoInternet() }
    }

    override fun onError(message: String) {
        viewModel.rideState.value = ApiResponse().apply { setError(message) }
    }

    override fun onSessionExpired() {
        viewModel.rideState.value = ApiResponse().apply { setSessionExpired() }
    }

    override fun onSuccess(data: JsonElement, message: String) {
        viewModel.rideState.value = ApiResponse().apply { setSuccess(data, message) }
    }

}
