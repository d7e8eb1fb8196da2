/*
 * Stand-in for the card-payment SDK (not served by any registry here): posts the SOAP payment
 * request that app.payment.soap builds to the gateway, parses the reply with it and reports to the
 * callback on the main thread. The gateway host is R.string.PaymentGatewayURL; the path stays the
 * one ServiceUrls names.
 */
package app.payment.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.payment.config.ServiceUrls
import app.payment.request.PaymentRequest
import app.payment.soap.PaymentSoapRequest
import com.app.pickapp.driver.R
import com.app.pickapp.driver.network.WebServices
import java.net.HttpURLConnection
import java.net.URL

class PaymentApiClient private constructor(
    private val context: Context,
    private val environment: PaymentEnvironment,
    private val merchantId: String,
    private val callback: d.f.a.c.c.d.a?,
    private val timeout: Int
) {
    class Builder(private val context: Context, private val environment: PaymentEnvironment, private val merchantId: String) {
        private var callback: d.f.a.c.c.d.a? = null
        private var timeout = 30000
        fun setCallback(callback: d.f.a.c.c.d.a) = apply { this.callback = callback }
        fun setTimeout(timeout: Int) = apply { this.timeout = timeout }
        fun build() = PaymentApiClient(context, environment, merchantId, callback, timeout)
    }

    fun startPayment(request: PaymentRequest, transactionToken: String) {
        val path = URL(if (environment == PaymentEnvironment.ENV_PROD) ServiceUrls.productionUrl else ServiceUrls.testUrl).path
        ServiceUrls.activeUrl = context.getString(R.string.PaymentGatewayURL).trimEnd('/') + path
        ServiceUrls.timeout = timeout
        val main = Handler(Looper.getMainLooper())
        Thread {
            val result: Any = try {
                val soap = PaymentSoapRequest(request, merchantId, transactionToken)
                val connection = URL(ServiceUrls.activeUrl).openConnection() as HttpURLConnection
                connection.connectTimeout = timeout
                connection.readTimeout = timeout
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8")
                connection.outputStream.use { it.write(WebServices.WebServiceUtils.buildXml(soap).toByteArray()) }
                val reply = if (connection.responseCode == 200) connection.inputStream.use { soap.parseResponse(it) } else null
                val data = reply?.encryptedPayment?.data
                if (reply == null || data.isNullOrEmpty()) {
                    d.f.a.a.c.a("The card was declined", reply?.category?.name ?: "SDK_TRANSACTION", reply?.reasonCode ?: "")
                } else d.f.a.c.b.a().apply {
                    n = reply.decision?.name
                    o = reply.requestId
                    p = reply.requestToken
                    r = reply.reasonCode
                    u = data
                }
            } catch (e: Exception) {
                d.f.a.a.c.a(e.message ?: "Payment failed", "SDK_INTERNAL", "")
            }
            main.post {
                if (result is d.f.a.c.b.a) callback?.a(result) else callback?.b(result as d.f.a.a.c.a)
            }
        }.start()
    }
}
