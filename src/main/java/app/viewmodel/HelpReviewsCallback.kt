/*
 * Feeds HelpViewModel.reviewsState with one fresh ApiResponse per outcome through
 * ArithmeticHelper. onSuccess passes the raw JsonElement along with the message, so whoever
 * observes reviewsState parses it. The helpers assign value, so outcomes must be delivered on the
 * main thread.
 */
package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [HelpViewModel.reviewsState].
 */
class HelpReviewsCallback (val viewModel: HelpViewModel) : ResultCallback
{
    // Targets HelpViewModel.reviewsState, not ReviewViewModel.reviewsState, which ReviewViewModel
    // fills through its own anonymous callbacks.
    override fun onNoInternet() {
        ArithmeticHelper.setNoInternet (viewModel.reviewsState)
    }

    override fun onError(message: String) {
        ArithmeticHelper.setError (message, viewModel.reviewsState)
    }

    override fun onSessionExpired() {
        ArithmeticHelper.setSessionExpired (viewModel.reviewsState)
    }

    override fun onSuccess(data: JsonElement, message: String)
    {
        ArithmeticHelper.update (data, message, viewModel.reviewsState)
    }
}
