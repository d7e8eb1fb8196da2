/*
 * Hands the outcome of a query submission to ArithmeticHelper together with
 * TripViewModel.tripState, so the helper, not this class, decides what the holder ends up with.
 */
package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [TripViewModel.tripState].
 */
class SubmitQueryHandler( val viewModel: TripViewModel) : ResultCallback
{
    // Writes to TripViewModel.tripState; UploadDocumentsHandler makes the same calls on
    // AccountViewModel.tripState, a separate holder.
    override fun onNoInternet() {
        ArithmeticHelper.setNoInternet (viewModel.tripState)
    }

    override fun onError(message: String) {
        ArithmeticHelper.setError (message, viewModel.tripState)
    }

    override fun onSessionExpired() {
        ArithmeticHelper.setSessionExpired (viewModel.tripState)
    }

    override fun onSuccess(data: JsonElement, message: String)
    {
        // Data and message go through unchanged; this class adds nothing but the choice of holder.
        ArithmeticHelper.update (data, message, viewModel.tripState)
    }
}
