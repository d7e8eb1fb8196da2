/*
 * Converts the help-ticket request's outcomes into ApiResponse values on HelpViewModel.ticketState
 * through ArithmeticHelper's set* helpers. Those helpers assign on the calling thread and so need
 * the main thread. No Event wrapper is used, so the last ticket result is delivered again to any
 * new observer.
 */
package app.viewmodel

import app.network.api.ResultCallback
import app.util.ArithmeticHelper
import com.google.gson.JsonElement

/**
 * Forwards API results to [HelpViewModel.ticketState].
 */
class HelpTicketCallback (val viewModel: HelpViewModel) : ResultCallback
{
    // All four outcomes, including no internet and session expiry, land in ticketState, so its
    // observers must handle each one.
    override fun onNoInternet() {
        ArithmeticHelper.setNoInternet (viewModel.ticketState)
    }

    override fun onError(message: String) {
        ArithmeticHelper.setError (message, viewModel.ticketState)
    }

    override fun onSessionExpired() {
        ArithmeticHelper.setSessionExpired (viewModel.ticketState)
    }

    override fun onSuccess(data: JsonElement, message: String)
    {
        ArithmeticHelper.update (data, message, viewModel.ticketState)
    }
}
