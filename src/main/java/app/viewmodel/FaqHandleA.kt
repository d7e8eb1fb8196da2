package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [FaqViewModel.faqState].
 */
class FaqHandleA (val viewModel: FaqViewModel) : ResultCallback
{
    // All four outcomes go to faqState; FaqHandleB, C and D do the same, and FaqViewModel.loadFaq
    // uses only FaqHandleC.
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
