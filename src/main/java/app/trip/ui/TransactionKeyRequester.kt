package app.trip.ui

import app.network.api.ApiClient
import app.network.api.ApiResponseCallback
import org.jetbrains.anko.AnkoAsyncContext

class TransactionKeyRequester(
    private val onComplete: (String, String, String) -> Unit
) : (Any?) -> Unit {

    override fun invoke(context: Any?) {
        // The argument must be an AnkoAsyncContext, or this throws ClassCastException. It is handed to the
        // adapter with the callback.
        val asyncContext = context as AnkoAsyncContext<AddCardFragment>
        ApiClient.service!!.getTransactionKey().enqueue(
            ApiResponseCallback(PaymentCallbackAdapter(
                asyncContext, onComplete))
        )
    }
}
