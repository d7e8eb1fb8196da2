package app.trip.ui

import app.network.api.ApiClient
import app.network.api.ApiResponseCallback
import kotlin.jvm.internal.Lambda

class TransactionKeyRequester(
    private val callback: (String?, String?, String?) -> Unit
) : Lambda<Unit>(1), (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        // The argument must be an i.a.a.a, or this throws ClassCastException. It is handed to the
        // adapter with the callback.
        val asyncContext = p1 as i.a.a.a
        ApiClient.service!!.getTransactionKey().enqueue(
            ApiResponseCallback(PaymentCallbackAdapter(
                asyncContext, callback))
        )
    }
}
