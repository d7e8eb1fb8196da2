/*
 * Shows a driver the details of one completed or cancelled trip and lets them submit feedback on
 * it. onCreate reads the trip ids from the launching intent and attaches observers to the trip and
 * review view models. It then asks DispatchViewModel to load the trip. A successful response is
 * parsed with Gson into a TripDetailModel and handed to the companion's bindTripDetails, which
 * fills the layout according to trip status, trip type and payment type. Review results are
 * reported through showTypedMessage, and a successful submission hands control to
 * TripCompletionNavigator after a short delay.
 */
package com.app.pickapp.driver

import app.driver.callbacks.FeedbackSubmitListener
import app.driver.callbacks.TripCompletionNavigator
import app.driver.callbacks.TripDetailBackClickListener
import app.driver.callbacks.TripDetailNavClickListener
import app.driver.callbacks.TripDetailTypeToken
import app.driver.callbacks.TripDetailViewListener
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.pickapp.driver.models.TripDetailModel
import app.network.api.ResponseStatus
import app.ui.feedback.DateFormatter
import app.ui.feedback.SnackbarHelper.MessageType
import app.ui.feedback.CurrencyFormatter.formatAmount
import app.ui.feedback.CurrencyFormatter.roundAmount as formatDecimal
import app.ui.feedback.CurrencyFormatter.format as formatPrice
import app.viewmodel.ReviewViewModel
import app.viewmodel.DispatchViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_trip_detail_after_trip_completion.*
import java.util.Locale

class TripDetailAfterTripCompletionActivity : BaseActivity() {

    /**
     * Trip id taken from the "KEY_ID" extra in onCreate and passed to loadTripDetails.
     */
    var tripId: String = ""
    /**
     * Stays null until the trip-details LiveData emits SUCCESS, then holds the parsed model that
     * bindTripDetails renders.
     */
    var tripDetailModel: TripDetailModel? = null
    /**
     * Read from the "KEY_PARENT_ID" extra in onCreate.
     */
    var parentId: String = ""

    /**
     * Lazily created on first access and scoped to this activity through ViewModelProvider, so the
     * same instance survives configuration changes.
     */
    private val tripViewModel: DispatchViewModel by lazy {
        ViewModelProvider(this).get(DispatchViewModel::class.java)
    }
    /**
     * Created lazily like tripViewModel. Its reviewsState LiveData drives the feedback-submission
     * UI in onCreate.
     */
    val feedbackViewModel: ReviewViewModel by lazy {
        ViewModelProvider(this).get(ReviewViewModel::class.java)
    }

    /**
     * When triggered, returns the received intent to the caller as a RESULT_OK result and closes
     * this screen.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Back does not return to the previous screen. It starts MainActivity with NEW_TASK and
     * CLEAR_TASK, which discards the existing task stack, and then finishes this activity.
     */
    override fun onBackPressed() {
        val intent = Intent(this@TripDetailAfterTripCompletionActivity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Sets up the toolbar and system UI, registers the observers, and then starts the load. The
     * observers are attached before loadTripDetails so that the LOADING and result states it emits
     * reach them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip_detail_after_trip_completion)
        // All three extras are unwrapped with !!, so launching this screen without any one of them
        // throws a NullPointerException here.
        tripId = intent.getStringExtra("KEY_ID")!!
        parentId = intent.getStringExtra("KEY_PARENT_ID")!!
        val lastId = intent.getStringExtra("KEY_LAST_ID")!!

        setupToolbar(toolbarTripDetails)
        toolbarTripDetails.title = getString(R.string.tripDetails)
        toolbarTripDetails.subtitle = ""

        changeStatusBarColor()
        showSystemUi()

        // The view model can outlive this activity instance, so the observer is added only when
        // the LiveData has none. This keeps a single observer reacting to each state.
        if (tripViewModel.tripDetailsLiveData.hasObservers().not()) {
            tripViewModel.tripDetailsLiveData.observe(this, Observer {
                // A null value, or any status not matched here, falls into else and changes
                // nothing.
                when (it?.status) {
                    ResponseStatus.LOADING -> {
                        // The wait dialog is shown as non-cancellable (false) while loading. Every
                        // other branch dismisses it first.
                        showMessageDialog(getString(R.string.pls_wait), false)
                    }
                    ResponseStatus.SUCCESS -> {
                        dismissAlertDialog()
                        // it.data is parsed into the type supplied by TripDetailTypeToken. If
                        // parsing yields null, bindTripDetails shows the no-data view instead of
                        // the details.
                        tripDetailModel = Gson().fromJson(
                            it.data, TripDetailTypeToken().type
                        )
                        bindTripDetails(this, true, it.message, tripDetailModel)
                    }
                    ResponseStatus.ERROR -> {
                        dismissAlertDialog()
                        // On error the server message goes into txtError, and the no-data view is
                        // shown.
                        bindTripDetails(this, false, it.message, null)
                    }
                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissAlertDialog()
                        // An expired session logs out with true here. The review observer below
                        // passes false for the same case.
                        logout(true)
                    }
                    ResponseStatus.NO_INTERNET ->{
                        dismissAlertDialog()
                        // A missing connection is shown the same way as an error, using the
                        // localized no_internet text as the message.
                        bindTripDetails(this, false, getString(R.string.no_internet), null)
                    }
                    else -> {}
                }
            })
        }

        // The same single-observer guard as the trip observer, applied to the feedback submission
        // results.
        if (feedbackViewModel.reviewsState.hasObservers().not()) {
            feedbackViewModel.reviewsState.observe(this, Observer { response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> {
                        showMessageDialog(getString(R.string.pls_wait), false)
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissAlertDialog()
                        // The submit button view is passed to showTypedMessage together with the
                        // server message and a SUCCESS type.
                        showTypedMessage(
                            viewFeedback.findViewById<TextView>(R.id.btnSubmitFeedbackForRide),
                            response.message,
                            MessageType.SUCCESS
                        )
                        // The no-argument Handler uses the current thread's looper.
                        // TripCompletionNavigator therefore runs on it after 1500 ms, which leaves
                        // the success message on screen for that long first.
                        Handler().postDelayed(TripCompletionNavigator(this), 1500)
                    }

                    ResponseStatus.ERROR -> {
                        dismissAlertDialog()
                        // A failed submission stays on this screen and shows the server message as
                        // an ERROR type, so the driver can try again.
                        showTypedMessage(
                            viewFeedback.findViewById<TextView>(R.id.btnSubmitFeedbackForRide),
                            response.message,
                            MessageType.ERROR
                        )
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissAlertDialog()
                        logout(false)
                    }

                    ResponseStatus.NO_INTERNET ->{
                        dismissAlertDialog()
                       // With no connection, the localized no_internet text is shown as an ERROR
                       // on the submit button.
                       showTypedMessage(
                            viewFeedback.findViewById<TextView>(R.id.btnSubmitFeedbackForRide),
                            getString(R.string.no_internet),
                            MessageType.ERROR
                        )
                    }
                    else -> {}
                }
            })
        }
        // Starts the fetch for tripId. Its result arrives only through the tripDetailsLiveData
        // observer above.
        tripViewModel.loadTripDetails(tripId)
    }

    override fun onResume() {
        try {
            val intentFilter = IntentFilter("INTENT_ACTION_NOTIFICATION")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onResume()
    }

    override fun onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // currently registered. The try/catch absorbs that so destruction always continues to
            // super.onDestroy.
            unregisterReceiver(finishReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    companion object {

        /**
         * Renders one trip into the activity's views. Every view name inside apply resolves
         * against the activity passed in. status reports whether the fetch succeeded. When status
         * is false or the model is null, only the error message and the no-data view are shown.
         */
        private fun bindTripDetails(
            activity: TripDetailAfterTripCompletionActivity,
            status: Boolean,
            message: String?,
            tripDetailModel: TripDetailModel?
        ) {
            activity.apply {
                // The message is written on every call, including successful ones, so txtError
                // always reflects the latest response.
                txtError.text = message

                if (status && tripDetailModel != null) {
                    imgNoDataFound.visibility = View.GONE
                    detailedTripView.visibility = View.VISIBLE
                    // The toolbar title changes from the generic label to the trip time.
                    // DateFormatter converts from the "yyyy-MM-dd HH:mm:ss" input pattern to the
                    // "E, MMM dd, hh:mm a" display pattern.
                    toolbarTripDetails.title = DateFormatter.format(
                        tripDetailModel.dTripDateTime,
                        "yyyy-MM-dd HH:mm:ss",
                        "E, MMM dd, hh:mm a"
                    )
                    // Subtitle is the trip code prefixed with "#", replacing the empty subtitle
                    // set in onCreate.
                    toolbarTripDetails.subtitle = "#${tripDetailModel.vTripCode}"

                    // Every amount below passes through formatAmount or formatPrice with this
                    // symbol and conversion rate. The exception is fare, which is converted here
                    // and then formatted with rate "1.0".
                    val currencySymbol = tripDetailModel.vSymbol
                    val conversionRate = tripDetailModel.dConversionRate

                    // Status "2" shows the overview panel and status "3" shows the cancelled
                    // panel. Both hide completedTripView. Any other status leaves all three at
                    // their current visibility.
                    if (tripDetailModel.nTripStatus == "2") {
                        cancelledTripView.visibility = View.GONE
                        completedTripView.visibility = View.GONE
                        overView.visibility = View.VISIBLE
                    } else if (tripDetailModel.nTripStatus == "3") {
                        cancelledTripView.visibility = View.VISIBLE
                        completedTripView.visibility = View.GONE
                        overView.visibility = View.GONE
                    }

                    // Trip type "3" hides the feedback section. Every other type shows it and
                    // binds the submit button to a FeedbackSubmitListener for this model.
                    if (tripDetailModel.nTripType == "3") {
                        viewFeedback.visibility = View.GONE
                    } else {
                        viewFeedback.visibility = View.VISIBLE
                        viewFeedback.findViewById<TextView>(R.id.btnSubmitFeedbackForRide).setOnClickListener(
                            FeedbackSubmitListener(this, tripDetailModel)
                        )
                    }

                    // Only status "2" and status "3" populate detail fields. Other statuses get
                    // just the header, panel and feedback handling above, plus the "more" listener
                    // at the end.
                    when (tripDetailModel.nTripStatus) {
                        "2" /*Completed*/ -> {
                            // The amount-to-be-paid row is shown for trip type "3" or payment
                            // types "1", "4" and "5". The wallet check below can still turn it on
                            // for other cases.
                            amountToBePaidView.visibility =
                                if (tripDetailModel.nTripType == "3" || tripDetailModel.nPaymentType=="1" || tripDetailModel.nPaymentType=="4" || tripDetailModel.nPaymentType=="5") {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }

                            if(tripDetailModel.nPaymentType=="2"){
                            }
                            else if(tripDetailModel.nPaymentType=="3"){
                            }

                            var totalCharge: Double = tripDetailModel.dChargebleAmount.toDouble()
                            // fare is already in the display currency. For example, rate "1.5" and
                            // charge "10" give 15.0. That is why it is later formatted with rate
                            // "1.0" instead of the conversion rate.
                            var fare: Double = conversionRate.toDouble() * totalCharge


                            if(tripDetailModel.dUseWalletAmount.isNotEmpty() && tripDetailModel.dUseWalletAmount.toDouble()>0) {
                                amountToBePaidView.visibility = View.VISIBLE
                                txtAmountChargedToYourWallet.visibility = View.VISIBLE
                            }
                            else{
                                txtAmountChargedToYourWallet.visibility = View.GONE
                            }



                            // The rider's name and image appear in the overview. Glide shows
                            // ic_dummy_user until the image loads, or if it fails, and crops the
                            // image to a circle.
                            tvOverViewUserName.text = tripDetailModel.vRiderName
                            Glide.with(this).load(tripDetailModel.vRiderImage)
                                .placeholder(R.drawable.ic_dummy_user)
                                .apply(RequestOptions().transform(CircleCrop()))
                                .into(imgTripDetailRider)

                            txtCabType.text = tripDetailModel.vCabType
                            // The when both returns the label for the payment type and, through
                            // apply, copies that label into tvOverViewPaymentType. Types "1" and
                            // "4" both map to cashOnHand. An unknown type formats "-" and leaves
                            // tvOverViewPaymentType unchanged.
                            String.format(
                                this@apply.getString(R.string.paymentType),
                                when(tripDetailModel.nPaymentType){
                                    "1" -> {
                                        this@apply.getString(R.string.cashOnHand).apply {
                                            activity.tvOverViewPaymentType.text = this
                                        }
                                    }
                                    "2" -> {
                                        this@apply.getString(R.string.online_payment).apply {
                                            activity.tvOverViewPaymentType.text = this
                                        }
                                    }
                                    "3" -> {
                                        this@apply.getString(R.string.enterprise).apply {
                                            activity.tvOverViewPaymentType.text = this
                                        }
                                    }
                                    "4" ->{
                                        this@apply.getString(R.string.cashOnHand).apply {
                                            activity.tvOverViewPaymentType.text = this
                                        }
                                    }
                                    "5" ->{
                                        this@apply.getString(R.string.qrPayment).apply {
                                            activity.tvOverViewPaymentType.text = this
                                        }
                                    }
                                    else -> {
                                        "-"
                                    }
                                },Locale.ENGLISH
                            ).apply {
                                // Everything after the first ":" is bolded. For "Payment: Cash",
                                // the colon is at index 7, so characters 8 to the end are bold.
                                // With no colon, indexOf gives -1, the span starts at 0, and the
                                // whole text is bold.
                                val spannableString = SpannableString(this)
                                spannableString.setSpan(
                                    StyleSpan(Typeface.BOLD),
                                    spannableString.indexOf(":") + 1,
                                    spannableString.length,
                                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                                )
                                activity.txtPaymentType.text = spannableString
                            }
                            txtTripDetailRiderName.text = tripDetailModel.vRiderName
                            tvOverViewUserName.text = tripDetailModel.vRiderName

                            // The total fare comes from dTripAmount, while the collected amount
                            // below is derived from dChargebleAmount, so the two figures can
                            // differ.
                            txtTripDetailTotalFare.text = formatAmount(
                                tripDetailModel.dTripAmount.toDouble(),
                                currencySymbol,
                                conversionRate
                            )
                            if (tripDetailModel.dTotalEarning.isNotEmpty() && tripDetailModel.dTotalEarning.toDouble() >= 0) {
                                txtTripDetailEarning.text = formatPrice(
                                    tripDetailModel.dTotalEarning.toDouble(),
                                    currencySymbol,
                                    conversionRate
                                )
                            } else {
                                txtTripDetailEarning.text =
                                    formatPrice(0.0, currencySymbol, conversionRate)
                            }
                            // The commission follows the same rule as earnings: an empty or
                            // negative value shows a formatted 0.0.
                            if (tripDetailModel.dDriverCommission.isNotEmpty() && tripDetailModel.dDriverCommission.toDouble() >= 0) {
                                txtTripDetailCommission.text = formatPrice(
                                    tripDetailModel.dDriverCommission.toDouble(),
                                    currencySymbol,
                                    conversionRate
                                )
                            } else {
                                txtTripDetailCommission.text =
                                    formatPrice(0.0, currencySymbol, conversionRate)
                            }


                            // Trip types "5" to "11" show the advance-paid row and the custom
                            // detail menu, and hide the service-charge row. The service-charge row
                            // is re-evaluated further down.
                            if (tripDetailModel.nTripType == "5" || tripDetailModel.nTripType == "6" || tripDetailModel.nTripType == "7" || tripDetailModel.nTripType == "8" || tripDetailModel.nTripType == "9" || tripDetailModel.nTripType == "10" || tripDetailModel.nTripType == "11") {

                                // Only types "7" and "8" add the converted advance to fare. For
                                // example, rate 1.5, charge 10 and advance 4 give 15 + 6 = 21.0.
                                if (tripDetailModel.nTripType == "7" || tripDetailModel.nTripType == "8") {
                                    fare += conversionRate.toDouble() * tripDetailModel.dAdvanceAmount.toDouble()
                                }

                                txtTripDetailTotalFare.setTextColor(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.black
                                    )
                                )
                                advancePaidAmountView.visibility = View.VISIBLE
                                txtTripDetailAdvancePaidAmount.text = formatPrice(
                                    tripDetailModel.dAdvanceAmount.toDouble(),
                                    currencySymbol,
                                    conversionRate
                                )
                                customTripDetailMenu.visibility = View.VISIBLE
                                // performClick right after binding fires
                                // TripDetailNavClickListener at once, just as a tap on
                                // menuDeliveryDetail would.
                                menuDeliveryDetail.setOnClickListener(
                                    TripDetailNavClickListener(tripDetailModel, this)
                                )
                                menuDeliveryDetail.performClick()
                                viewServiceCharge.visibility = View.GONE
                            } else {
                                advancePaidAmountView.visibility = View.GONE
                                viewServiceCharge.visibility = View.VISIBLE
                            }

                            if (tripDetailModel.dAdvanceAmount.isNotEmpty() && tripDetailModel.dAdvanceAmount.toDouble() > 0
                                ||  tripDetailModel.dUseWalletAmount.isNotEmpty() && tripDetailModel.dUseWalletAmount.toDouble() > 0
                            ) {
                                tvOverViewAmount.text =formatPrice(fare, currencySymbol, "1.0")
                                txtAmountToBeCollected.text =formatPrice(fare, currencySymbol, "1.0")
                            }
                            else {
                                tvOverViewAmount.text =formatAmount(fare, currencySymbol, "1.0")
                                txtAmountToBeCollected.text =formatAmount(fare, currencySymbol, "1.0")
                            }
                            // Highlights a zero or negative remaining amount in green in the
                            // overview.
                            if (fare <= 0) {
                                tvOverViewAmount.setTextColor(ContextCompat.getColor(this, R.color.green))
                            }

                            // Distance is rounded through formatDecimal before the " km" suffix is
                            // appended.
                            txtTripDetailTotalDistance.text =
                                formatDecimal(tripDetailModel.dTotalDistance).toString() + " km"
                            txtTripDetailTotalTime.text =
                                tripDetailModel.nActualTime.toString() + " min"

                            // Uppercasing with Locale.ENGLISH keeps the code unaffected by
                            // device-locale case rules. An empty promo code shows "-".
                            txtTripDetailPromocode.text =
                                if (tripDetailModel.vPromoCode.isEmpty()) "-" else tripDetailModel.vPromoCode.uppercase(
                                    Locale.ENGLISH
                                )
                            txtTripDetailPromocodeDiscount.text = formatPrice(
                                tripDetailModel.dDiscountAmount.toDouble(),
                                currencySymbol,
                                conversionRate
                            )
                            // This is a string comparison, so only the exact text "0" shows "-".
                            // Any other value is prefixed, so "1.5" becomes "x1.5" and "0.0"
                            // becomes "x0.0".
                            txtTripDetailSurcharge.text =
                                if (tripDetailModel.dSurgeCharge == "0") "-" else ("x" + tripDetailModel.dSurgeCharge)
                            txtTripDetailSurchargeAmount.text = formatPrice(
                                tripDetailModel.dSurgeChargeAmount.toDouble(),
                                currencySymbol,
                                conversionRate
                            )
                            // The tax rate is shown as its raw string plus "%", while the tax
                            // amount beside it is converted and formatted.
                            txtTripDetailServiceTax.text = tripDetailModel.dServiceTax + "%"
                            txtTripDetailServiceTaxAmount.text = formatPrice(
                                tripDetailModel.dServiceTaxAmount.toDouble(),
                                currencySymbol,
                                conversionRate
                            )
                            // The passenger count appears only for trip types outside "5" to "10"
                            // (type "11" is not excluded here) and only when
                            // isEnablePassengerCount is "1".
                            if (tripDetailModel.nTripType != "5" && tripDetailModel.nTripType != "6" && tripDetailModel.nTripType != "7" && tripDetailModel.nTripType != "8" && tripDetailModel.nTripType != "9" && tripDetailModel.nTripType != "10") {
                                if (tripDetailModel.isEnablePassengerCount == "1") {
                                    viewNoOfPassengers.visibility = View.VISIBLE
                                    txtTripDetailNoOfPassenger.text =
                                        tripDetailModel.nPassengerNumber
                                } else {
                                    viewNoOfPassengers.visibility = View.GONE
                                }
                            } else {
                                viewNoOfPassengers.visibility = View.GONE
                            }
                            // The service-charge percentage is shown raw with "%" appended. Its
                            // amount goes through the conversion rate like the other costs.
                            txtTripDetailServiceChargePercentage.text =
                                tripDetailModel.dOnlinePaymentServiceCharge + "%"
                            txtTripDetailServiceCharge.text = formatPrice(
                                tripDetailModel.dOnlinePaymentServiceChargeAmount.toDouble(),
                                currencySymbol,
                                conversionRate
                            )
                            txtAdminFees.text = formatPrice(
                                tripDetailModel.dAdminFees.toDouble(),
                                currencySymbol,
                                conversionRate
                            )
                            txtSpacialFare.text = formatPrice(
                                tripDetailModel.dExtraCost.toDouble(),
                                currencySymbol,
                                conversionRate
                            )

                            // The match compares fare exactly against 0.0. In both branches the
                            // collected amount is colored colorAccent and the wallet amount is
                            // shown.
                            when (fare) {
                                0.0 -> {
                                    txtAmountToBeCollected.setTextColor(
                                        ContextCompat.getColor(
                                            this,
                                            R.color.colorAccent
                                        )
                                    )/*amount paid by wallet */
                                    txtTripDetailPaidByWallet.text = formatPrice(
                                        (tripDetailModel.dUseWalletAmount.toDoubleOrNull() ?: 0.0),
                                        currencySymbol,
                                        conversionRate
                                    )
                                }
                                else -> {
                                    txtAmountToBeCollected.setTextColor(
                                        ContextCompat.getColor(
                                            this,
                                            R.color.colorAccent
                                        )
                                    )

                                    txtTripDetailPaidByWallet.text = formatPrice(
                                        (tripDetailModel.dUseWalletAmount.toDoubleOrNull() ?: 0.0),
                                        currencySymbol,
                                        conversionRate
                                    )
                                }
                            }

                            /*set other costs visible or gone */
                            viewPromoCodeDiscount.visibility = if (
                                    conversionRate.toDouble() *
                                    tripDetailModel.dDiscountAmount.toDouble()
                                 == 0.0
                            ) View.GONE else View.VISIBLE
                            // Each cost row is hidden when rate × amount is exactly 0.0. For
                            // example, rate "1.5" × tax "0" gives 0.0 and hides the row, while any
                            // nonzero product shows it.
                            viewServiceTax.visibility = if (
                                    conversionRate.toDouble() *
                                    tripDetailModel.dServiceTaxAmount.toDouble()
                                 == 0.0
                            ) View.GONE else View.VISIBLE
                            viewSurcharge.visibility = if (
                                    conversionRate.toDouble() *
                                    tripDetailModel.dSurgeChargeAmount.toDouble()
                                 == 0.0
                            ) View.GONE else View.VISIBLE
                            viewPaidByWallet.visibility = if (
                                    conversionRate.toDouble() *
                                    (tripDetailModel.dUseWalletAmount.toDoubleOrNull() ?: 0.0)
                                 == 0.0
                            ) View.GONE else View.VISIBLE
                            // This runs after the trip-type branch, so it overrides the
                            // service-charge visibility set there. Its outcome depends only on the
                            // converted online-payment service charge.
                            viewServiceCharge.visibility = if (
                                    conversionRate.toDouble() *
                                    tripDetailModel.dOnlinePaymentServiceChargeAmount.toDouble()
                                 == 0.0
                            ) View.GONE else View.VISIBLE
                            viewAdminFees.visibility =
                                if (formatDecimal((tripDetailModel.dAdminFees.toDouble() * conversionRate.toDouble()).toString()).toDouble() == 0.0) View.GONE else View.GONE
                            viewSpacialFare.visibility =
                                if (formatDecimal((tripDetailModel.dExtraCost.toDouble() * conversionRate.toDouble()).toString()).toDouble() == 0.0) View.GONE else View.GONE
                        }
                        "3" /*Cancelled*/ -> {
                            // Only cancelled trips get a back icon. TripDetailBackClickListener
                            // handles taps on it.
                            toolbarTripDetails.setNavigationIcon(
                                ContextCompat.getDrawable(
                                    this,
                                    R.drawable.ic_back
                                )
                            )
                            toolbarTripDetails.setNavigationOnClickListener(
                                TripDetailBackClickListener(this)
                            )

                            // The cancelled panel loads the rider's image with the same
                            // placeholder and circle crop as the completed view.
                            Glide.with(this)
                                .load(tripDetailModel.vRiderImage)
                                .placeholder(R.drawable.ic_dummy_user)
                                .apply(RequestOptions().transform(CircleCrop()))
                                .into(imgTripDetailCancelledRider)

                            txtTripDetailCancelledRiderName.text = tripDetailModel.vRiderName
                            txtTripDetailCancellationCharge.text = formatPrice(
                                tripDetailModel.dCancelAmount.toDouble(),
                                currencySymbol,
                                conversionRate
                            )
                            // nCancelBy "2" shows the canceled_by_you text and "1" the
                            // canceled_by_rider text. Any other value leaves the label empty.
                            txtTripDetailCancelledBy.text = when (tripDetailModel.nCancelBy) {
                                "2" -> getString(R.string.canceled_by_you)
                                "1" -> getString(R.string.canceled_by_rider)
                                else -> ""
                            }
                        }
                    }
                    // Whenever trip data is present, whatever its status, tvOverViewMore opens
                    // details through TripDetailViewListener with this model.
                    tvOverViewMore.setOnClickListener(TripDetailViewListener(this, tripDetailModel))
                } else {
                    // This is the failure path for errors, missing connectivity or a null model:
                    // the no-data image replaces the detail container, and txtError already shows
                    // the message.
                    imgNoDataFound.visibility = View.VISIBLE
                    detailedTripView.visibility = View.GONE
                }
            }
        }
    }
}
