/*
 * Shows one food delivery's pickup, drop-off, advance payment, delivery type and ordered items,
 * loaded through DispatchViewModel with the trip ids passed in the intent. onCreate needs the
 * KEY_ID extra, observes deliveryDetailsLiveData, starts the load, and lets swipe-to-refresh
 * repeat the same request. A successful response is parsed into a list. When the list has several
 * trips, a row of numbered step views is built into tripStepViews and one trip is chosen for
 * display. bindDeliveryDetail fills the views from that trip, and showErrorState switches between
 * the detail view and the no-data view. The call buttons open a confirmation dialog whose OK
 * button passes the number to FoodOrderWhatsAppListener.
 */
package com.app.pickapp.driver

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.DialogCloseListener
import app.driver.callbacks.FoodOrderWhatsAppListener
import app.driver.callbacks.TripCardClickListener
import app.ui.adapter.FoodOrderAdapter
import app.network.api.ResponseStatus
import app.ui.feedback.CurrencyFormatter
import app.viewmodel.DispatchViewModel
import com.app.pickapp.driver.models.DeliveryDetailForFoodModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_delivery_details_for_food.*
import kotlinx.android.synthetic.main.dialog_confirmation_without_title.view.*

/**
 * [DeliveryDetailsForFoodOrdersActivity] shows the details of a food delivery, including the steps of a multi-dispatch trip.
 */
class DeliveryDetailsForFoodOrdersActivity : BaseActivity() {

    // Position of the trip shown when the list has a single item or when the status search below
    // finds no match.
    private val FIRST_INDEX = 0

    // Read from the KEY_GET_DETAIL_FOR_COMPLETED_TRIP extra; it decides whether the step search
    // looks for status "2" or for status "0"/"1".
    private var completedTripDetail = false
    private val viewModel by lazy { ViewModelProvider(this).get(DispatchViewModel::class.java) }
    // Holds one inflated step view per trip, in list order, so a position found in the list also
    // addresses its view; it is cleared and refilled on each multi-trip success.
    val tripStepViews: ArrayList<View> = arrayListOf()

    /*-----------------OnCreate Of Activity-------------------*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView means no synthetic view is touched and no request is
        // made without an id.
        if (intent == null || !intent.hasExtra("KEY_ID")) {
            finish()
            return
        }

        setContentView(R.layout.activity_delivery_details_for_food)
        showSystemUi()
        changeStatusBarColor()
        setSupportActionBar(toolbarDeliveryDetails)
        toolbarDeliveryDetails.setNavigationOnClickListener { onBackPressed() }
        completedTripDetail =
            intent.getBooleanExtra("KEY_GET_DETAIL_FOR_COMPLETED_TRIP", false)

        // Stays hidden until a successful response calls showErrorState(true, ...).
        detailView.visibility = View.GONE

        if (!viewModel.deliveryDetailsLiveData.hasActiveObservers()) {
            viewModel.deliveryDetailsLiveData.observe(this, Observer {
                // A null emission has a null status, falls to the empty else branch and is
                // ignored.
                when (it?.status) {
                    ResponseStatus.LOADING -> {
                        swipeRefreshDeliveryDetail.isRefreshing = true
                    }
                    ResponseStatus.SUCCESS -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false
                        // Parsing JSON response to list of model objects
                        val role: Type = object : TypeToken<ArrayList<DeliveryDetailForFoodModel>>() {}.type
                        // A null result from Gson is caught by the isNullOrEmpty check below.
                        val list = Gson().fromJson<ArrayList<DeliveryDetailForFoodModel>>(it.data, role)
                        // A response without items shows the no-data state. The first item is shown
                        // when there is a single trip, and also when no step matches the status
                        // search below.
                        if (list.isNullOrEmpty()) {
                            showErrorState(false, getString(R.string.noData))
                            return@Observer
                        }
                        var model = list[FIRST_INDEX]
                        if (list.size > 1) {
                            // Set Visibility Of Trips
                            multiDispatchTripView.visibility = View.VISIBLE
                            // Calculate Margins Of Separator Line According To Device Width
                            val lineParams = viewLineSeparator.layoutParams as RelativeLayout.LayoutParams
                            lineParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
                            // Get Display Width
                            val lineDisplayMetrics = DisplayMetrics()
                            windowManager.defaultDisplay.getMetrics(lineDisplayMetrics)
                            // Each margin is half of one equal-weight step slot, so the line runs
                            // from the centre of the first step to the centre of the last; e.g. a
                            // width of 1080 px with 3 trips gives 1080 / 6 = 180 px on each side.
                            lineParams.marginStart = lineDisplayMetrics.widthPixels / (list.size * 2)
                            lineParams.marginEnd = lineParams.marginStart
                            viewLineSeparator.layoutParams = lineParams
                            // Bind Views
                            containerMultiDispatchSteps.removeAllViews()
                            tripStepViews.clear()
                            list.forEachIndexed { index, item ->
                                val view = LayoutInflater.from(this).inflate(R.layout.raw_item_multi_dispatch_step, null)
                                view.findViewById<TextView>(R.id.multiDispatchTripNumber).text = (index + 1).toString()
                                // Status "2" marks a step as selected; status "3" is also selected
                                // and gets the red count background.
                                view.isSelected = item.nTripStatus == "2"
                                if (item.nTripStatus == "3") {
                                    view.isSelected = true
                                    view.findViewById<TextView>(R.id.multiDispatchTripNumber).background =
                                        ContextCompat.getDrawable(this, R.drawable.bg_trip_count_red)
                                }
                                if (list.size > 5) {
                                    val metrics = DisplayMetrics()
                                    windowManager.defaultDisplay.getMetrics(metrics)
                                    // Converts the screen width to dp by dividing by
                                    // densityDpi/160, removes 20 dp, splits the rest among the
                                    // steps and removes 8 dp per step; e.g. 1080 px at 480 dpi is
                                    // 360 dp, 340 / 6 = 56, minus 8 is 48 dp, which the next line
                                    // turns back into 144 px.
                                    val viewWidth = (((((metrics.widthPixels / (resources.displayMetrics.densityDpi / 160f)).toInt()) - 20) / list.size) - 8)
                                    val viewWidthWithDensity = (viewWidth * (resources.displayMetrics.densityDpi / 160f)).toInt()
                                    view.findViewById<TextView>(R.id.multiDispatchTripNumber).layoutParams =
                                        RelativeLayout.LayoutParams(viewWidthWithDensity, viewWidthWithDensity)
                                    view.findViewById<TextView>(R.id.multiDispatchTripNumber).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                                }
                                // Weight 1 gives every step an equal share of the row, which the
                                // separator margin calculation relies on.
                                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
                                params.weight = 1f
                                view.layoutParams = params

                                // Each step's click listener receives its own trip item.
                                view.setOnClickListener(TripCardClickListener(this, item))
                                tripStepViews.add(view)
                                containerMultiDispatchSteps.addView(view)
                            }
                            if (completedTripDetail) {
                                var index = 0
                                // index is incremented once for every item tested, and firstOrNull
                                // stops at the first match, so index - 1 is the matching position;
                                // e.g. statuses ["2", "0"] stop with index 1, which addresses view
                                // 0.
                                val completedModel = list.firstOrNull { index++; it.nTripStatus == "2" }
                                if (completedModel != null) {
                                    // The raised elevation marks which step's details are on
                                    // screen.
                                    tripStepViews[index - 1].findViewById<TextView>(R.id.multiDispatchTripNumber).elevation = 20f
                                    model = completedModel
                                }
                            } else {
                                var index = 0
                                // When no trip has status "0" or "1", the model stays at the first
                                // item and no step is raised.
                                val activeModel = list.firstOrNull {
                                    index++
                                    it.nTripStatus == "0" || it.nTripStatus == "1"
                                }
                                if (activeModel != null) {
                                    tripStepViews[index - 1].findViewById<TextView>(R.id.multiDispatchTripNumber).elevation = 20f
                                    model = activeModel
                                }
                            }

                        } else {
                            // With a single trip the step row is hidden and the only item is
                            // shown.
                            multiDispatchTripView.visibility = View.GONE
                        }
                        // Binding happens before the detail view is made visible; the response
                        // message goes into txtError even though the view holding it ends up
                        // hidden.
                        bindDeliveryDetail(model)
                        showErrorState(true, it.message)
                    }
                    ResponseStatus.ERROR -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false
                        // Any error message replaces the details with the no-data state.
                        showErrorState(false, it.message)
                    }
                    ResponseStatus.SESSION_EXPIRED -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false
                        // Session expiry is handed to logout(true) rather than shown as an error
                        // state.
                        logout(true)
                    }
                    ResponseStatus.NO_INTERNET -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false
                        showErrorState(false, getString(R.string.no_internet))
                    }
                    else -> {}
                }
            })
        }
        // If KEY_PARENT_ID is absent, getStringExtra gives null and Kotlin's toString turns it
        // into the text "null".
        viewModel.loadDeliveryDetails(
            intent.getStringExtra("KEY_ID").toString(),
            intent.getStringExtra("KEY_PARENT_ID").toString()
        )
        // A refresh repeats the same request, and its result arrives through the observer
        // registered above.
        swipeRefreshDeliveryDetail.setOnRefreshListener {
            viewModel.loadDeliveryDetails(
                intent.getStringExtra("KEY_ID").toString(),
                intent.getStringExtra("KEY_PARENT_ID").toString()
            )
        }

        if (intent.hasExtra("hideDropOffPhotoView")) {
            intent.getBooleanExtra("hideDropOffPhotoView", false)
        }

    }
    //-------------------------------------------------------------

    /*-----------Bind Data With View-------------*/
    fun bindDeliveryDetail(model: DeliveryDetailForFoodModel) {
        // This can run again after a refresh; the click listeners are replaced each time, so calls
        // use the current trip's numbers.
        txtPickUpLocation.text = model.vSourceAddress
        txtPickUpPerson.text = model.vPickupPersonName
        txtPickUpContact.text = model.vPickupPersonNo
        btnCallToPickUpPerson.setOnClickListener {
            showCallConfirmation(model.vPickupPersonNo)
        }
        // The advance amount is formatted with the trip's currency symbol and conversion rate,
        // then inserted into the advance_payment string.
        txtAdvancePaymentAmount.text = String.format(
            getString(R.string.advance_payment),
            CurrencyFormatter.formatAmount(
                model.dAdvanceAmount.toDouble(),
                model.vSymbol,
                model.dConversionRate
            )
        )
        txtDropOffLocation.text = model.vDestinationAddress
        txtDropOffPerson.text = model.vDropoffPersonName
        txtDropOffContact.text = model.vDropoffPersonNo
        btnCallToDropOffPerson.setOnClickListener {
            showCallConfirmation(model.vDropoffPersonNo)
        }
        // Types "1" to "3" show the row and "0" hides it; any other value leaves the visibility
        // set by an earlier bind unchanged.
        when (model.nDeliveryType) {
            "0" -> deliveryTypeView.visibility = View.GONE
            "1" -> deliveryTypeView.visibility =
                View.VISIBLE
            "2" -> deliveryTypeView.visibility = View.VISIBLE
            "3" -> deliveryTypeView.visibility = View.VISIBLE
        }
        txtDeliveryType.text = when (model.nDeliveryType) {
            "0" -> "-"
            "1" -> getString(R.string.rcv_prdct_frm_delivery_man)
            "2" -> getString(R.string.leave_outside)
            "3" -> getString(R.string.leave_in_reception)
            else -> "-"
        }
        txtDeliveryNote.text = model.vNotes
        // A new adapter is created on every bind, so the item list always matches the trip that
        // was chosen.
        rvOrderItems.adapter = FoodOrderAdapter(model.food, model.vSymbol, model.dConversionRate)
    }

    /*------------------- Set Error/NoData Screen-----------------*/
    private fun showErrorState(status: Boolean, message: String) {
        // The message is set in both states, and only the visibility of the two views changes.
        txtError.text = message
        if (status) {
            imgNoDataFound.visibility = View.GONE
            detailView.visibility = View.VISIBLE
        } else {
            imgNoDataFound.visibility = View.VISIBLE
            detailView.visibility = View.GONE
        }
    }
    //-------------------------------------------------------------

    /*------------------Confirmation Dialog Before Contacting A Number-------------------*/
    fun showCallConfirmation(phoneNumber: String) {
        val inflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.dialog_confirmation_without_title, null)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setView(dialogView)
        dialogView.txtDialogMessage.text = getString(R.string.whatappCallAlert)
        // A non-cancelable dialog closes only through its buttons.
        dialog.setCancelable(false)
        dialog.show()
        // The transparent window background lets the dialog layout's own background shape show;
        // the window exists only once the dialog has been shown.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialogView.buttonView.visibility = View.VISIBLE
        dialogView.btnNegative.visibility = View.VISIBLE
        dialogView.btnPositive.text = getString(R.string.ok)
        dialogView.btnPositive.visibility = View.VISIBLE
        // Cancel only closes the dialog through DialogCloseListener.
        dialogView.btnNegative.setOnClickListener(DialogCloseListener(dialog))
        // OK passes the dialog, this activity and the chosen number to FoodOrderWhatsAppListener.
        dialogView.btnPositive.setOnClickListener(FoodOrderWhatsAppListener(dialog, this, phoneNumber))
        // Called on a dialog that is already showing, after its buttons have been configured.
        dialog.show()
    }

}
