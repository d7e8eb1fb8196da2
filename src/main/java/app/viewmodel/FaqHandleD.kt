package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [FaqViewModel.faqState].
 */
class FaqHandleD (val viewModel: FaqViewModel) : ResultCallback
{
    // Identical to FaqHandleA, B and C; each outcome, including no internet and session expiry,
    // ends up in faqState.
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
