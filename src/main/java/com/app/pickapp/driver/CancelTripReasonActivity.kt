/*
 * Lets a driver choose a reason for cancelling a trip and then submits the cancellation. onCreate
 * reads the trip id and last-trip flag from the intent. It then loads the reasons through
 * locationLiveData, adds an "Other" entry and shows the list. The cancel button sends a status
 * update, and passengerLiveData's observer handles the result. onReasonSelected records the chosen
 * id and enables the free-text box only for id "0". A successful update finishes with RESULT_OK,
 * while back finishes with RESULT_CANCELED.
 */
package com.app.pickapp.driver

import app.driver.callbacks.CancelReasonListTypeToken
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.pickapp.driver.R
import app.ui.adapter.CancelReasonAdapter
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import com.app.pickapp.driver.models.CancelReasonModel
import app.ui.feedback.AppPreferences
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.ViewStateUtils
import app.viewmodel.CancelTripCallback
import app.viewmodel.Event
import app.viewmodel.TripCancelFetchHandler
import app.viewmodel.DispatchViewModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_cancel_trip_reason.*

class CancelTripReasonActivity : BaseActivity(), CancelReasonAdapter.ReasonClickListener {

    private val viewModel by lazy { ViewModelProvider(this).get(DispatchViewModel::class.java) }
    private val cancelReasons = ArrayList<CancelReasonModel>()
    // The adapter is given cancelReasons, and that list is changed in place before each
    // notifyDataSetChanged call.
    private val cancelReasonAdapter = CancelReasonAdapter(cancelReasons, this)
    private var tripId = ""
    // Comes from the "isLastTrip" extra and is passed unchanged to updateTripStatus.
    private var isLastTrip = "0"
    // Holds text typed for "Other" while another reason is selected, so that text can be put back
    // when "Other" is chosen again.
    private var cancelReasonText = ""
    // An empty value means no reason is selected yet, and the cancel button refuses to submit in
    // that state.
    private var selectedReasonId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without KEY_TRIP_ID the activity finishes before setContentView, and the return keeps
        // the rest of onCreate from touching views that were never inflated.
        if (intent != null && intent.hasExtra("KEY_TRIP_ID")) {
            tripId = intent.getStringExtra("KEY_TRIP_ID").toString()
            // The !! requires the "isLastTrip" extra whenever KEY_TRIP_ID is present, otherwise it
            // throws.
            isLastTrip = intent.getStringExtra("isLastTrip")!!
        } else {
            finish()
            showToastShort("Trip not found!")
            return
        }
        setContentView(R.layout.activity_cancel_trip_reason)
        setupToolbar(toolbar)
        showSystemUi()
        changeStatusBarColor()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        rvCancelReasons.adapter = cancelReasonAdapter
        // The hasObservers check keeps a second observer from being attached to the view model's
        // LiveData.
        if (!viewModel.locationLiveData.hasObservers()) {
            viewModel.locationLiveData.observe(this, Observer { response: ApiResponse? ->
                if (response == null) return@Observer
                when (response.status) {
                    ResponseStatus.LOADING -> {
                        showMessageDialog(getString(R.string.pls_wait), false)
                    }
                    ResponseStatus.SUCCESS -> {
                        dismissAlertDialog()
                        // response.data is parsed as a JSON list, using the type token to give
                        // Gson the generic element type.
                        val list = Gson().fromJson<List<CancelReasonModel>>(response.data, CancelReasonListTypeToken().type)
                        cancelReasons.clear()
                        cancelReasons.addAll(list)
                        // Reason id "0" is the free-text "Other" entry
                        cancelReasons.add(CancelReasonModel("Other", "0"))
                        // The free-text area starts disabled and is only enabled when "Other" is
                        // picked.
                        ViewStateUtils.disableViewTree(cancelReasonView)
                        cancelReasonAdapter.notifyDataSetChanged()
                    }
                    ResponseStatus.ERROR -> {
                        dismissAlertDialog()
                        showTypedMessage(cancelReasonView, response.message, SnackbarHelper.MessageType.ERROR)
                    }
                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissAlertDialog()
                        // An expired session forces a logout instead of showing a message.
                        logout(true)
                    }
                    ResponseStatus.NO_INTERNET -> {
                        dismissAlertDialog()
                        showTypedMessage(cancelReasonView, getString(R.string.no_internet), SnackbarHelper.MessageType.ERROR)
                    }
                    else -> {}
                }
            })
        }
        val reasonsViewModel = viewModel
        val loadingReasons = ApiResponse()
        loadingReasons.setLoading()
        // Setting a LOADING value before enqueueing makes the observer above show the wait dialog
        // while the reasons request runs.
        reasonsViewModel.locationLiveData.value = loadingReasons
        val reasonsService = ApiClient.service!!
        val tripCancelReason = reasonsService.getTripCancelReason()
        tripCancelReason.enqueue(ApiResponseCallback(TripCancelFetchHandler(reasonsViewModel)))
        btnCancelTrip.setOnClickListener {
            if (selectedReasonId.isEmpty()) {
                showTypedMessage(cancelReasonView, getString(R.string.select_cancel_reason), SnackbarHelper.MessageType.WARNING)
            } else if (tripId.isEmpty()) {
                setResult(RESULT_CANCELED)
                finish()
            } else {
                val tripViewModel = viewModel
                // This stays empty unless "Other" is selected, because picking any other reason
                // clears the field.
                val cancelReason = edtCancelReason.text.toString().trim()
                // The last location saved in preferences is sent as the driver's position with the
                // cancellation.
                val latitude = AppPreferences.getLastLocation(btnCancelTrip.context).latitude.toString()
                val longitude = AppPreferences.getLastLocation(btnCancelTrip.context).longitude.toString()
                val webServices = ApiClient.service!!
                // "3" is the trip status sent with a cancellation
                val call = webServices.updateTripStatus(
                    tripId, "3", selectedReasonId, cancelReason,
                    dLat = latitude, dLng = longitude, isLastTrip = isLastTrip
                )
                val loadingResponse = ApiResponse()
                loadingResponse.setLoading()
                // The LOADING response is wrapped in Event so the observer below shows the wait
                // dialog through getContentIfNotHandled.
                tripViewModel.passengerLiveData.value = Event(loadingResponse)
                call.enqueue(ApiResponseCallback(CancelTripCallback(tripViewModel)))
            }
        }
        if (!viewModel.passengerLiveData.hasObservers()) {
            // Only non-null content from getContentIfNotHandled is acted on. SUCCESS closes the
            // screen with RESULT_OK so the caller can react to the cancellation.
            viewModel.passengerLiveData.observe(this, Observer { booleanEvent: Event<ApiResponse> ->
                val response = booleanEvent.getContentIfNotHandled()
                if (response != null) {
                    when (response.status) {
                        ResponseStatus.LOADING -> {
                            showMessageDialog(getString(R.string.pls_wait), false)
                        }
                        ResponseStatus.SUCCESS -> {
                            dismissAlertDialog()
                            setResult(RESULT_OK)
                            finish()
                        }
                        ResponseStatus.ERROR -> {
                            dismissAlertDialog()
                            showTypedMessage(cancelReasonView, response.message, SnackbarHelper.MessageType.ERROR)
                        }
                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissAlertDialog()
                            logout(true)
                        }
                        ResponseStatus.NO_INTERNET -> {
                            dismissAlertDialog()
                            showTypedMessage(cancelReasonView, getString(R.string.no_internet), SnackbarHelper.MessageType.ERROR)
                        }
                    }
                }
            })
        }
    }

    // Back always reports RESULT_CANCELED, so leaving this screen without a successful update
    // never counts as a cancelled trip.
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }

    // For example, picking "Other" (id "0") after typing earlier text re-enables the field and
    // restores that text. Picking id "2" saves any non-blank text, clears the field and disables
    // it.
    override fun onReasonSelected(cancelReasonModel: CancelReasonModel) {
        selectedReasonId = cancelReasonModel.id
        if (cancelReasonModel.id == "0") {
            ViewStateUtils.enableViewTree(cancelReasonView)
            if (cancelReasonText.isNotEmpty()) edtCancelReason.setText(cancelReasonText)
        } else {
            ViewStateUtils.disableViewTree(cancelReasonView)
            if (edtCancelReason.text.toString().trim().isNotEmpty()) {
                cancelReasonText = edtCancelReason.text.toString().trim()
            }
            edtCancelReason.setText("")
        }
        // Exactly the entries whose id matches the chosen one are marked selected, so the list
        // keeps a single visible selection.
        for (list in cancelReasons) {
            list.isSelected = list.id == cancelReasonModel.id
        }
        cancelReasonAdapter.notifyDataSetChanged()
    }
}
