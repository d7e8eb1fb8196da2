/*
 * Loads one trip by the id passed in the intent, then shows either a completed-trip summary with a
 * fare breakdown or a cancelled-trip card, plus a rating form or the rating already given.
 * onCreate reads the id, wires the toolbar and the overview/detail toggle, and observes two
 * view-model LiveData streams before requesting the trip. A successful trip response is parsed
 * with Gson into tripDetail and handed to bindTripDetails, which decides every view's visibility
 * and text from the model's string fields. A successful rating submission reloads the trip, so the
 * same binding path redraws the screen with the rating now present. A broadcast receiver is
 * registered in onResume and removed in onPause or onDestroy.
 */
package com.app.pickapp.driver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.driver.callbacks.TripDetailTypeToken
import app.driver.callbacks.TripRatingSubmitListener

import app.network.api.ApiResponse
import app.network.api.ResponseStatus

import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.DateFormatter
import app.ui.feedback.SnackbarHelper

import app.viewmodel.DispatchViewModel
import app.viewmodel.ReviewViewModel

import com.app.pickapp.driver.models.TripDetailModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.Gson
import com.willy.ratingbar.ScaleRatingBar

import java.util.Locale

/**
 * The screen has two panes inside one scroll view: overView is the completed-trip summary and
 * detailView is the full breakdown. The toolbar title tracks which pane is open.
 */
class TripHistoryDetailActivity : BaseActivity() {

    /**
     * Each view model is created lazily through ViewModelProvider on first access, so it is scoped
     * to this activity and survives configuration changes. No view model exists until onCreate
     * first reads it.
     */
    val feedbackVm: Lazy<ReviewViewModel> = lazy { ViewModelProvider(this).get(ReviewViewModel::class.java) }
    val tripVm: Lazy<DispatchViewModel> = lazy { ViewModelProvider(this).get(DispatchViewModel::class.java) }

    val feedbackViewModel: ReviewViewModel get() = feedbackVm.value
    val tripViewModel: DispatchViewModel get() = tripVm.value


    /**
     * Filled from the KEY_ID extra in onCreate. The review success handler reuses it to request
     * the trip again.
     */
    var tripId: String = ""
    /**
     * Null until the first successful load, and replaced on each later success. The back handler
     * reads it to restore the date and code title.
     */
    var tripDetail: TripDetailModel? = null
    /**
     * One instance for the whole activity life, so the same object is registered and unregistered
     * across resume and pause.
     */
    var notificationReceiver: BroadcastReceiver = NotificationReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the activity shows a toast, finishes and returns before
        // setContentView, so none of the view lookups below run. The !! requires the extra to hold
        // a non-null string.
        if (intent != null && intent.hasExtra("KEY_ID")) {
            tripId = intent.getStringExtra("KEY_ID")!!
            setContentView(R.layout.activity_trip_history_detail)
        } else {
            this.showToastShort(this.getString(R.string.trip_not_found))
            this.finish()
            return
        }

        setSupportActionBar(this.findViewById(R.id.toolbarTripDetails))
        this.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_back)
        this.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Back acts in two steps. While the detail pane is open it returns to the overview
                // and restores the trip title. Otherwise it closes the screen.
                if (findViewById<LinearLayout>(R.id.detailView).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.overView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.detailView).visibility = View.GONE

                    // Before any successful load there is no model, so the title keeps whatever
                    // the detail button set.
                    if (tripDetail != null) {
                        // Reformats the trip timestamp for display. For example, "2023-01-05
                        // 14:30:00" parsed with the first pattern becomes a weekday, month, day
                        // and 12-hour time such as "Thu, Jan 05, 02:30 PM".
                        findViewById<MaterialToolbar>(R.id.toolbarTripDetails).title = DateFormatter.formatDate(tripDetail!!.dTripDateTime, "yyyy-MM-dd HH:mm:ss", "E, MMM dd, hh:mm a")
                        findViewById<MaterialToolbar>(R.id.toolbarTripDetails).subtitle = "#" + tripDetail!!.vTripCode
                    }
                } else {
                    finish()
                }
            }
        })
        // Placeholder title and empty subtitle until a successful load replaces them with the date
        // and "#" plus the trip code.
        this.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).title = getString(R.string.tripDetails)
        this.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).subtitle = ""

        changeStatusBarColor()
        this.showSystemUi()

        // Kept hidden until bindTripDetails gets a model with a success status. On failure the
        // no-data layout is shown instead.
        this.findViewById<ScrollView>(R.id.tripDetailView).visibility = View.GONE
        // Opens the detail pane from the overview. The toolbar back handler reverses this.
        this.findViewById<TextView>(R.id.tvOverViewMore).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<MaterialToolbar>(R.id.toolbarTripDetails).title = getString(R.string.details)
                findViewById<MaterialToolbar>(R.id.toolbarTripDetails).subtitle = ""

                findViewById<LinearLayout>(R.id.overView).visibility = View.GONE
                findViewById<LinearLayout>(R.id.detailView).visibility = View.VISIBLE
            }
        })

        // The observer is attached only when none is active, and it is bound to this activity's
        // lifecycle, so updates stop when the activity is destroyed.
        if (!tripViewModel.tripDetailsLiveData.hasActiveObservers()) {
            tripViewModel.tripDetailsLiveData.observe(this, object : Observer<Any?> {
                override fun onChanged(data: Any?) {
                    // Every status except LOADING first dismisses the wait dialog. A null response
                    // or an unlisted status does nothing.
                    val response = data as ApiResponse?
                    when (response?.status) {
                        ResponseStatus.LOADING -> {
                            showMessageDialog(this@TripHistoryDetailActivity.getString(R.string.pls_wait), false)
                        }

                        ResponseStatus.SUCCESS -> {
                            dismissAlertDialog()
                            val dataValue = response!!.data
                            val typeToken = TripDetailTypeToken()
                            // Parses the response payload into a TripDetailModel using the type
                            // from TripDetailTypeToken. The result is stored in the field before
                            // binding so that back navigation can rebuild the title from it later.
                            tripDetail = Gson().fromJson(dataValue, typeToken.type)
                            bindTripDetails(this@TripHistoryDetailActivity, true, response.message, tripDetail)
                        }

                        ResponseStatus.ERROR -> {
                            dismissAlertDialog()
                            // Passing a null model sends bindTripDetails down its failure branch,
                            // which hides the details and shows this message in the error view.
                            bindTripDetails(this@TripHistoryDetailActivity, false, response!!.message, null)
                        }

                        ResponseStatus.NO_INTERNET -> {
                            dismissAlertDialog()
                            bindTripDetails(this@TripHistoryDetailActivity, false, getString(R.string.no_internet), null)
                        }

                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissAlertDialog()
                            // An expired session hands off to logout(true) instead of showing an
                            // error.
                            this@TripHistoryDetailActivity.logout(true)
                        }
                        else -> {}
                    }
                }
            })
        }

        // Follows the same single-registration rule as the trip observer, for the results of
        // rating submissions started by TripRatingSubmitListener.
        if (!feedbackViewModel.reviewsState.hasActiveObservers()) {
            feedbackViewModel.reviewsState.observe(this, object : Observer<Any?> {
                override fun onChanged(data: Any?) {
                    val response = data as ApiResponse?
                    when (response?.status) {
                        ResponseStatus.LOADING -> {
                            showMessageDialog(this@TripHistoryDetailActivity.getString(R.string.pls_wait), false)
                        }

                        ResponseStatus.SUCCESS -> {
                            dismissAlertDialog()
                            // Messages are anchored to the submit button inside the feedback form.
                            showTypedMessage(findViewById<TextView>(R.id.btnSubmitFeedbackForRide), response!!.message, SnackbarHelper.MessageType.SUCCESS)
                            // Reloading the trip after a successful review makes nRating
                            // non-empty, so the next binding swaps the form for the submitted
                            // rating.
                            tripViewModel.loadTripDetails(tripId)
                        }

                        ResponseStatus.ERROR -> {
                            dismissAlertDialog()
                            showTypedMessage(findViewById<TextView>(R.id.btnSubmitFeedbackForRide), response!!.message, SnackbarHelper.MessageType.ERROR)
                        }

                        ResponseStatus.NO_INTERNET -> {
                            dismissAlertDialog()
                            showTypedMessage(findViewById<TextView>(R.id.btnSubmitFeedbackForRide), this@TripHistoryDetailActivity.getString(R.string.no_internet), SnackbarHelper.MessageType.ERROR)
                        }

                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissAlertDialog()
                            this@TripHistoryDetailActivity.logout(true)
                        }
                        else -> {}
                    }
                }
            })
        }

        // Starts the first load. Results arrive only through the trip observer registered above,
        // which must already be attached.
        tripViewModel.loadTripDetails(tripId)
    }

    companion object { @JvmStatic fun bindTripDetails(activity: TripHistoryDetailActivity, status: Boolean, message: String?, tripDetailModel: TripDetailModel?) {
        if (status && tripDetailModel != null) {
            activity.findViewById<ScrollView>(R.id.tripDetailView).visibility = View.VISIBLE
            activity.findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
            activity.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).title = DateFormatter.formatDate(tripDetailModel.dTripDateTime, "yyyy-MM-dd HH:mm:ss", "E, MMM dd, hh:mm a")
            activity.findViewById<MaterialToolbar>(R.id.toolbarTripDetails).subtitle = "#" + tripDetailModel.vTripCode

            val currencySymbol = tripDetailModel.vSymbol
            val currencyRatio = tripDetailModel.dConversionRate

            // Status "2" shows the completed overview and status "3" shows only the cancelled
            // card. Any other status leaves these three panes as they were.
            if (tripDetailModel.nTripStatus == "2") {
                activity.findViewById<LinearLayout>(R.id.cancelledTripView).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.detailView).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.overView).visibility = View.VISIBLE
            } else if (tripDetailModel.nTripStatus == "3") {
                activity.findViewById<LinearLayout>(R.id.cancelledTripView).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.detailView).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.overView).visibility = View.GONE
            }

            // Trip type "3" never shows feedback. Otherwise an empty rating shows the form, and
            // any other rating shows the stored value.
            if (tripDetailModel.nTripType == "3") {
                activity.findViewById<LinearLayout>(R.id.giveFeedbackView).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.givenFeedbackView).visibility = View.GONE
            } else if (tripDetailModel.nRating.isEmpty()) {
                activity.findViewById<LinearLayout>(R.id.giveFeedbackView).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.givenFeedbackView).visibility = View.GONE

                // The listener gets the activity and this model, so a submission can target this
                // trip and report back through the activity's review view model.
                activity.findViewById<LinearLayout>(R.id.giveFeedbackView).findViewById<TextView>(R.id.btnSubmitFeedbackForRide).setOnClickListener(TripRatingSubmitListener(activity, tripDetailModel))
            } else {
                activity.findViewById<LinearLayout>(R.id.giveFeedbackView).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.givenFeedbackView).visibility = View.VISIBLE
                // toFloat requires nRating to be numeric text. For example, "4" fills four stars
                // and a non-numeric value throws NumberFormatException.
                activity.findViewById<ScaleRatingBar>(R.id.ratingBarTripDetail).setRating(tripDetailModel.nRating.toFloat())
                // An empty review hides both the separator and the text, so the rating bar stands
                // alone.
                if (tripDetailModel.vReview.isEmpty()) {
                    activity.findViewById<View>(R.id.viewSaperator).visibility = View.GONE
                    activity.findViewById<TextView>(R.id.txtFeedback).visibility = View.GONE
                } else {
                    activity.findViewById<View>(R.id.viewSaperator).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.txtFeedback).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.txtFeedback).text = tripDetailModel.vReview
                }
            }

            if (tripDetailModel.nTripStatus == "2") {
                activity.findViewById<TextView>(R.id.txtTripDetailRiderName).text = tripDetailModel.vRiderName
                activity.findViewById<TextView>(R.id.txtTripDetailCabType).text = tripDetailModel.vCabType

                Glide.with(activity)
                    .load(tripDetailModel.vRiderImage)
                    .placeholder(R.drawable.ic_dummy_user)
                    .apply(RequestOptions().transform(CircleCrop()))
                    .into(activity.findViewById<ImageView>(R.id.imgTripDetailRider))

                // Maps payment codes to labels. For example, "1" and "4" both show the
                // cash-on-hand label, and an unknown code shows "-".
                val paymentTypeText = String.format(
                    activity.getString(R.string.paymentType),
                    when (tripDetailModel.nPaymentType) {
                        "1" -> activity.getString(R.string.cashOnHand)
                        "2" -> activity.getString(R.string.online_payment)
                        "3" -> activity.getString(R.string.enterprise)
                        "4" -> activity.getString(R.string.cashOnHand)
                        "5" -> activity.getString(R.string.qrPayment)
                        else -> "-"
                    },
                    Locale.ENGLISH
                )

                // Bold everything after the colon
                val spannableStr = SpannableString(paymentTypeText)
                // Bolds from just after the first colon to the end. For example, in "Type: Cash"
                // the colon is at index 4, so characters 5 to 10 become bold. With no colon,
                // indexOf gives -1 and the whole string becomes bold.
                spannableStr.setSpan(StyleSpan(Typeface.BOLD), spannableStr.indexOf(":") + 1, spannableStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                activity.findViewById<TextView>(R.id.txtPaymentType).text = spannableStr

                activity.findViewById<TextView>(R.id.txtTripDetailTripStatuss).text = activity.getString(R.string.completed)

                // All amounts go through CurrencyFormatter with the trip's symbol and conversion
                // rate, so displayed values follow the trip's currency rather than the device
                // locale.
                activity.findViewById<TextView>(R.id.txtTripDetailTotalFare).text = CurrencyFormatter.formatTotalFare(tripDetailModel.dTripAmount.toDouble(), currencySymbol, currencyRatio)

                // An empty or negative earning shows a formatted 0.0. For example, "-5" or "" both
                // display zero, while "12.5" is formatted as given.
                if (tripDetailModel.dTotalEarning.isNotEmpty() && 0.0 <= tripDetailModel.dTotalEarning.toDouble()) {
                    activity.findViewById<TextView>(R.id.txtTripDetailEarning).text = CurrencyFormatter.formatAmount(tripDetailModel.dTotalEarning.toDouble(), currencySymbol, currencyRatio)
                } else {
                    activity.findViewById<TextView>(R.id.txtTripDetailEarning).text = CurrencyFormatter.formatAmount(0.0, currencySymbol, currencyRatio)
                }

                // Uses the same rule as earnings: empty or negative commission is shown as zero.
                if (tripDetailModel.dDriverCommission.isNotEmpty() && 0.0 <= tripDetailModel.dDriverCommission.toDouble()) {
                    activity.findViewById<TextView>(R.id.txtTripDetailCommission).text = CurrencyFormatter.formatAmount(tripDetailModel.dDriverCommission.toDouble(), currencySymbol, currencyRatio)
                } else {
                    activity.findViewById<TextView>(R.id.txtTripDetailCommission).text = CurrencyFormatter.formatAmount(0.0, currencySymbol, currencyRatio)
                }

                // The amounts computed here are not shown anywhere
                val chargeableAmount = tripDetailModel.dChargebleAmount.toDouble()
                var advanceAmount: Double = CurrencyFormatter.roundAmount(Math.round(currencyRatio.toDouble() * chargeableAmount).toString()).toDouble()

                // Trip types "5" through "10" show the advance-paid row and hide the custom menu
                // and service-charge rows. The service-charge choice made in either branch is
                // later replaced by its zero-amount check further down.
                if (tripDetailModel.nTripType == "5" || tripDetailModel.nTripType == "6" || tripDetailModel.nTripType == "7" || tripDetailModel.nTripType == "8" || tripDetailModel.nTripType == "9" || tripDetailModel.nTripType == "10") {
                    if (tripDetailModel.nTripType == "7" || tripDetailModel.nTripType == "8") {
                        // Only types "7" and "8" take the advance from dAdvanceAmount scaled by
                        // the rate, instead of the rounded chargeable amount.
                        advanceAmount = tripDetailModel.dAdvanceAmount.toDouble() * currencyRatio.toDouble()
                    }

                    activity.findViewById<TextView>(R.id.txtTripDetailTotalFare).setTextColor(ContextCompat.getColor(activity, R.color.black))

                    activity.findViewById<LinearLayout>(R.id.advancePaidAmountView).visibility = View.VISIBLE
                    activity.findViewById<TextView>(R.id.txtTripDetailAdvancePaidAmount).text = CurrencyFormatter.formatAmount(tripDetailModel.dAdvanceAmount.toDouble(), currencySymbol, currencyRatio)

                    activity.findViewById<LinearLayout>(R.id.customTripDetailMenu).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.viewServiceCharge).visibility = View.GONE
                } else {
                    activity.findViewById<LinearLayout>(R.id.advancePaidAmountView).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.viewServiceCharge).visibility = View.VISIBLE
                }

                // The distance is formatted by CurrencyFormatter and suffixed with "km". The time
                // is shown as received, suffixed with "min".
                activity.findViewById<TextView>(R.id.txtTripDetailTotalDistance).text = CurrencyFormatter.formatDistance(tripDetailModel.dTotalDistance) + " km"

                activity.findViewById<TextView>(R.id.txtTripDetailTotalTime).text = tripDetailModel.nActualTime + " min"

                // An empty promo code shows "-". Otherwise it is upper-cased with the English
                // locale, so the result does not depend on the device language.
                activity.findViewById<TextView>(R.id.txtTripDetailPromocode).text = if (tripDetailModel.vPromoCode.isEmpty()) "-" else tripDetailModel.vPromoCode.uppercase(Locale.ENGLISH)
                activity.findViewById<TextView>(R.id.txtTripDetailPromocodeDiscount).text = CurrencyFormatter.formatAmount(tripDetailModel.dDiscountAmount.toDouble(), currencySymbol, currencyRatio)

                // A surge value of exactly "0" shows "-". Any other value is prefixed with "x", so
                // "1.5" becomes "x1.5". A value like "0.0" does not match and shows "x0.0".
                activity.findViewById<TextView>(R.id.txtTripDetailSurcharge).text = if (tripDetailModel.dSurgeCharge != "0") "x" + tripDetailModel.dSurgeCharge else "-"
                activity.findViewById<TextView>(R.id.txtTripDetailSurchargeAmount).text = CurrencyFormatter.formatAmount(tripDetailModel.dSurgeChargeAmount.toDouble(), currencySymbol, currencyRatio)

                // Percentages are displayed as received with a "%" suffix and are not converted.
                activity.findViewById<TextView>(R.id.txtTripDetailServiceTax).text = tripDetailModel.dServiceTax + "%"
                activity.findViewById<TextView>(R.id.txtTripDetailServiceTaxAmount).text = CurrencyFormatter.formatAmount(tripDetailModel.dServiceTaxAmount.toDouble(), currencySymbol, currencyRatio)

                // Types "5" to "8" never show the passenger row. For the other types it appears
                // only when isEnablePassengerCount is "1".
                if (tripDetailModel.nTripType == "5" || tripDetailModel.nTripType == "6" || tripDetailModel.nTripType == "7" || tripDetailModel.nTripType == "8") {
                    activity.findViewById<LinearLayout>(R.id.viewNoOfPassengers).visibility = View.GONE
                } else {
                    if (tripDetailModel.isEnablePassengerCount == "1") {
                        activity.findViewById<LinearLayout>(R.id.viewNoOfPassengers).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.txtTripDetailNoOfPassenger).text = tripDetailModel.nPassengerNumber
                    } else {
                        activity.findViewById<LinearLayout>(R.id.viewNoOfPassengers).visibility = View.GONE
                    }
                }

                activity.findViewById<TextView>(R.id.txtTripDetailServiceChargePercentage).text = tripDetailModel.dOnlinePaymentServiceCharge + "%"
                activity.findViewById<TextView>(R.id.txtTripDetailServiceCharge).text = CurrencyFormatter.formatAmount(tripDetailModel.dOnlinePaymentServiceChargeAmount.toDouble(), currencySymbol, currencyRatio)

                activity.findViewById<TextView>(R.id.txtAdminFees).text = CurrencyFormatter.formatAmount(tripDetailModel.dAdminFees.toDouble(), currencySymbol, currencyRatio)
                activity.findViewById<TextView>(R.id.txtSpacialFare).text = CurrencyFormatter.formatAmount(tripDetailModel.dExtraCost.toDouble(), currencySymbol, currencyRatio)
                activity.findViewById<TextView>(R.id.txtTripDetailPaidByWallet).text = CurrencyFormatter.formatAmount(tripDetailModel.dUseWalletAmount.toDouble(), currencySymbol, currencyRatio)

                activity.findViewById<LinearLayout>(R.id.viewPromoCodeDiscount).visibility = if (tripDetailModel.dDiscountAmount.toDouble() * currencyRatio.toDouble() == 0.0) View.GONE else View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.viewServiceTax).visibility = if (tripDetailModel.dServiceTaxAmount.toDouble() * currencyRatio.toDouble() == 0.0) View.GONE else View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.viewSurcharge).visibility = if (tripDetailModel.dSurgeChargeAmount.toDouble() * currencyRatio.toDouble() == 0.0) View.GONE else View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.viewPaidByWallet).visibility = if (tripDetailModel.dUseWalletAmount.toDouble() * currencyRatio.toDouble() == 0.0) View.GONE else View.VISIBLE

                // This runs after the trip-type branch, so its result is the final visibility of
                // the service-charge row.
                activity.findViewById<LinearLayout>(R.id.viewServiceCharge).visibility = if (tripDetailModel.dOnlinePaymentServiceChargeAmount.toDouble() * currencyRatio.toDouble() == 0.0) View.GONE else View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.viewAdminFees).visibility = if (tripDetailModel.dAdminFees.toDouble() * currencyRatio.toDouble() == 0.0) View.GONE else View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.viewSpacialFare).visibility = if (tripDetailModel.dExtraCost.toDouble() * currencyRatio.toDouble() == 0.0) View.GONE else View.VISIBLE
            } else if (tripDetailModel.nTripStatus == "3") {
                Glide.with(activity)
                    .load(tripDetailModel.vRiderImage)
                    .placeholder(R.drawable.ic_dummy_user)
                    .apply(RequestOptions().transform(CircleCrop()))
                    .into(activity.findViewById<ImageView>(R.id.imgTripDetailCancelledRider))

                activity.findViewById<TextView>(R.id.txtTripDetailCancelledRiderName).text = tripDetailModel.vRiderName
                // The cancellation charge uses the same symbol and rate conversion as the
                // completed-trip amounts.
                activity.findViewById<TextView>(R.id.txtTripDetailCancellationCharge).text = CurrencyFormatter.formatAmount(tripDetailModel.dCancelAmount.toDouble(), currencySymbol, currencyRatio)
                activity.findViewById<TextView>(R.id.txtTripDetailCancelledBy).text =
                    when (tripDetailModel.nCancelBy) {
                        "2" -> activity.getString(R.string.canceled_by_you)
                        "1" -> activity.getString(R.string.canceled_by_rider)
                        else -> ""
                    }
            }
        } else {
            // Reached both for a failed request and for a success whose model is null. The message
            // may be null, which leaves the error text empty.
            activity.findViewById<ScrollView>(R.id.tripDetailView).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.txtError).text = message
        }
    } }

    /**
     * The receiver is normally already removed by onPause, so this call can throw. The catch logs
     * the exception so super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(notificationReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Pairs with the registration in onResume, so the receiver is active only while the activity
     * is in the foreground.
     */
    override fun onPause() {
        try {
            unregisterReceiver(notificationReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        try {
            val intentFilter = IntentFilter("INTENT_ACTION_NOTIFICATION")
            // Registered on every resume and removed in onPause. Any failure is logged rather
            // than stopping the resume.
            registerReceiver(notificationReceiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onResume()
    }

    class NotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {}
    }

}
