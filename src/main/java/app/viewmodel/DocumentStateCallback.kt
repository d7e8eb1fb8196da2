/*
 * Routes each outcome through ArithmeticHelper's set* helpers into AccountViewModel.documentState.
 * Those helpers assign value, so the callback must run on the main thread. onSuccess goes through
 * ArithmeticHelper.update, which stores a success ApiResponse carrying both the data and the
 * message.
 */
package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [AccountViewModel.documentState].
 */
class DocumentStateCallback( val viewModel: AccountViewModel) : ResultCallback {
    /**
     * Writes only to documentState, while UploadDocumentsHandler targets tripState of the same
     * AccountViewModel; swapping them mixes document and trip results.
     */
    override fun onNoInternet() {
        ArithmeticHelper.setNoInternet (viewModel.documentState)
    }

    override fun onError(message: String) {
        ArithmeticHelper.setError (message, viewModel.documentState)
    }

    override fun onSessionExpired() {
        ArithmeticHelper.setSessionExpired (viewModel.documentState)
    }

    override fun onSuccess(data: JsonElement, message: String)
    {
        ArithmeticHelper.update (data, message, viewModel.documentState)
    }
}
