/*
 * Shows the driver's wallet balance and lets them pick a way to top it up. On create, it
 * subscribes to the payment view model's result LiveData and pushes a loading state into it. It
 * then enqueues the payment-method request, whose callback is given the same view model, so the
 * observer first shows a wait dialog and later shows the balance or an error. The Tigo Money
 * number and commission rate from a successful reply are stored and forwarded when that option is
 * tapped.
 */
package com.app.pickapp.driver

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.AppPreferences
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.SnackbarHelper
import app.viewmodel.PaymentViewModel
import app.viewmodel.PaymentMethodCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

class AddBalanceActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built on first access and scoped to this activity through ViewModelProvider, so later reads
     * of paymentViewModel return the same instance.
     */
    private val viewModelLazy: Lazy<PaymentViewModel> = lazy {
        ViewModelProvider(this).get(
            PaymentViewModel::class.java
        )
    }
    private val paymentViewModel: PaymentViewModel get() = viewModelLazy.value
    /**
     * Both stay empty strings until a SUCCESS reply arrives, so a tap on Tigo before then forwards
     * empty extras.
     */
    var tigoMoneyMobileNumber = ""
    var tigoMoneyCommissionRate = ""

    override fun onClick(v: View) {
        // Finds the clicked view by comparing it with each menu row, looked up again by id. A view
        // that matches none of the four falls through, and nothing starts.
        when(v){
            findViewById<LinearLayout>(R.id.menuPayWithQR) -> {
                startActivity(
                    Intent(this, PayWithPaypalTigoQrActivity::class.java)
                        .putExtra("payWith", getString(R.string.pay_with_qr))
                )
            }

            findViewById<LinearLayout>(R.id.menuPayWithPayPal) -> {
                startActivity(
                    Intent(this, PayWithPaypalTigoQrActivity::class.java)
                        .putExtra("payWith", getString(R.string.pay_with_paypal))
                )
            }

            // QR, PayPal and Tigo share one target activity, told apart by the payWith string.
            // Tigo is the only option that also carries the number and commission rate from the
            // last reply.
            findViewById<LinearLayout>(R.id.menuPayWithTigo) -> {
                startActivity(
                    Intent(this, PayWithPaypalTigoQrActivity::class.java)
                        .putExtra("payWith", getString(R.string.pay_with_tigomoney))
                        .putExtra("tigoMoneyMobileNumber", tigoMoneyMobileNumber)
                        .putExtra("tigoMoneyCommissionRate", tigoMoneyCommissionRate)
                )
            }

            findViewById<LinearLayout>(R.id.menuPayWithCard) -> {
                startActivity(
                    Intent(this, PayWithCardActivity::class.java)
                )
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_balance)
        showSystemUi()
        changeStatusBarColor()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarAddBalance))
        findViewById<Toolbar>(R.id.toolbarAddBalance).setNavigationOnClickListener { this.finish() }
        // Guards against adding a second observer. Passing this activity as owner ties the
        // subscription to its lifecycle.
        if (!paymentViewModel.paymentMethodResult.hasActiveObservers()) {
            paymentViewModel.paymentMethodResult.observe(this,
                Observer<ApiResponse> { response ->
                    when (response?.status) {
                        ResponseStatus.LOADING -> {
                            showMessageDialog(getString(R.string.pls_wait), false)
                        }
                        ResponseStatus.SUCCESS -> {
                            dismissAlertDialog()
                            // Requires data to be a JSON object with a numeric Wallet member, so a
                            // null data or a missing key throws here. The amount is formatted with
                            // the session's currency symbol and conversion rate.
                            findViewById<TextView>(R.id.tvOverViewAmount).text = CurrencyFormatter.format(
                                response.data!!.asJsonObject.get("Wallet").asDouble,
                                AppPreferences.getUserSession(this).vSymbol,
                                AppPreferences.getUserSession(this).dConversionRate
                            )
                            // These two keys are read as strings, so a missing key throws as well.
                            // The values are kept only for the Tigo menu intent.
                            tigoMoneyMobileNumber =
                                response.data!!.asJsonObject.get("TogoMoneyMobileNo").asString
                            tigoMoneyCommissionRate =
                                response.data!!.asJsonObject.get("TogoMoneyCommissionRate").asString
                        }
                        ResponseStatus.ERROR -> {
                            dismissAlertDialog()
                        }
                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissAlertDialog()
                            logout(true)
                        }
                        ResponseStatus.NO_INTERNET -> {
                            dismissAlertDialog()
                            // The balance text view serves as the anchor view for the no-internet
                            // message.
                            showTypedMessage(
                                findViewById<TextView>(R.id.tvOverViewAmount),
                                getString(R.string.no_internet),
                                SnackbarHelper.MessageType.ERROR
                            )
                        }
                        else -> {
                            dismissAlertDialog()
                        }
                    }
                })
        }
        // Publish a loading state, then request the payment methods
        val paymentMethod = ApiClient.service!!.getPaymentMethod()
        // The loading state is set before enqueue, so the wait dialog appears before any reply can
        // reach the callback. Assigning value directly requires the main thread, which onCreate
        // runs on.
        val loadingResponse = ApiResponse()
        loadingResponse.setLoading()
        paymentViewModel.paymentMethodResult.value = loadingResponse
        // PaymentMethodCallback is handed the view model, which is the path by which the reply
        // reaches the observer above.
        paymentMethod.enqueue(ApiResponseCallback(PaymentMethodCallback(paymentViewModel)))
        // The listeners are attached after the request is in flight, and every row routes to
        // onClick.
        findViewById<LinearLayout>(R.id.menuPayWithQR).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.menuPayWithPayPal).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.menuPayWithTigo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.menuPayWithCard).setOnClickListener(this)
    }
}
