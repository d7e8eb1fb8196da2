/*
 * Passes every request outcome to FaqViewModel.faqState through ArithmeticHelper, which builds a
 * fresh ApiResponse per outcome and assigns it on the calling thread. Because the value is a bare
 * ApiResponse, the last FAQ result stays in faqState and is replayed to new observers.
 */
package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [FaqViewModel.faqState].
 */
class FaqStateCallback (val viewModel: FaqViewModel) : ResultCallback
{
    // This is the handle FaqViewModel.loadFaq passes to ApiResponseCallback, so changes here
    // affect every FAQ load.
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
