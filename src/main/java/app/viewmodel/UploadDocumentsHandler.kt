/*
 * Passes the outcome of a document upload to ArithmeticHelper along with
 * AccountViewModel.tripState, so an upload result reaches observers of the account view model and
 * never those of TripViewModel.
 */
package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [AccountViewModel.tripState].
 */
class UploadDocumentsHandler( val viewModel: AccountViewModel) : ResultCallback
{
    // Writes to AccountViewModel.tripState, not TripViewModel.tripState, which SubmitQueryHandler
    // feeds through the same four calls.
    override fun onNoInternet() {
        ArithmeticHelper.setNoInternet (viewModel.tripState)
    }

    override fun onError(message: String) {
        // The error message is passed before the holder, matching the helper's argument order.
        ArithmeticHelper.setError (message, viewModel.tripState)
    }

    override fun onSessionExpired() {
        ArithmeticHelper.setSessionExpired (viewModel.tripState)
    }

    override fun onSuccess(data: JsonElement, message: String)
    {
        ArithmeticHelper.update (data, message, viewModel.tripState)
    }
}
