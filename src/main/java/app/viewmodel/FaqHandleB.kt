package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [FaqViewModel.faqState].
 */
class FaqHandleB (val viewModel: FaqViewModel) : ResultCallback
{
    // Same forwarding as FaqHandleA, C and D; editing one leaves the others unchanged, so faqState
    // handling must match across all four.
    override fun onNoInternet() {
        ArithmeticHelper.setNoInternet (viewModel.faqState)
    }

    override fun onError(message: String) {
        ArithmeticHelper.setError (message, viewModel.faqState)
    }

    override fun onSessionExpired() {
        ArithmeticHelper.setSessionExpired (viewModel.faqState)
    }

    override fun onSuccess(data: JsonElement, message: String)
    {
        ArithmeticHelper.update (data, message, viewModel.faqState)
    }
}
