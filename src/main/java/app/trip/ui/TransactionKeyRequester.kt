package app.trip.ui

import app.network.api.ApiClient
import app.network.api.ApiResponseCallback
import kotlin.jvm.internal.Lambda
import org.jetbrains.anko.AnkoAsyncContext

class TransactionKeyRequester(
    private val onComplete: (String, String, String) -> Unit
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // The argument must be an AnkoAsyncContext, or this throws ClassCastException. It is handed to the
        // adapter with the callback.
        val asyncContext = p1 as AnkoAsyncContext<AddCardFragment>
        ApiClient.service!!.getTransactionKey().enqueue(
            ApiResponseCallback(PaymentCallbackAdapter(
                asyncContext, onComplete))
        )
    }
}
