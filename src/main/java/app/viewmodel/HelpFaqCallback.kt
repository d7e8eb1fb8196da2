/*
 * Sends each help-screen FAQ outcome through ArithmeticHelper's main-thread set* helpers into
 * HelpViewModel.faqState. Each outcome is stored as a fresh ApiResponse, so observers see the most
 * recent result and receive it again when they re-subscribe.
 */
package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [HelpViewModel.faqState].
 */
class HelpFaqCallback (val viewModel: HelpViewModel) : ResultCallback
{
    // Targets HelpViewModel.faqState; FaqViewModel.faqState is a separate holder fed by
    // FaqStateCallback.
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
