/*
 * Shows the pick-up and drop-off details of one delivery, named by the KEY_ID and KEY_PARENT_ID
 * extras, and lets the driver add a pick-up or drop-off photo. onCreate registers three LiveData
 * observers on DispatchViewModel and then requests the details. A successful details response is
 * parsed from JSON. When it holds several dispatches it becomes a row of numbered step views, and
 * one entry is handed to bindDetails. When bindDetails finds no photo of a type, tapping that
 * photo view starts a chain through onActivityResult: camera code 567 or 568 opens the cropper
 * with 569 or 570, and a successful crop is uploaded as multipart before the details are reloaded.
 */
package com.app.pickapp.driver

import app.crop.intent.CropImageBuilderHolder
import app.trip.ui.NoOpClickListener
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.driver.callbacks.CameraIntentHandler
import app.driver.callbacks.DialogDismissListener
import app.driver.callbacks.TripSelectListener
import app.driver.callbacks.WhatsAppShareListener
import app.network.api.ResponseStatus
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.SnackbarHelper
import app.viewmodel.DispatchViewModel

import com.app.pickapp.driver.models.DeliveryDetailModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_delivery_details.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import java.io.File

class DeliveryDetailsActivity : BaseActivity() {
    /**
     * Cropped pick-up photo file, built in the 569 result branch and sent as the vImagePath[0]
     * part; dropOffImageFile plays the same role for 570.
     */
    private var pickUpImageFile: File? = null
    private var dropOffImageFile: File? = null
    /**
     * Read once from the KEY_GET_DETAIL_FOR_COMPLETED_TRIP extra; it decides which step status the
     * multi-dispatch selection looks for.
     */
    private var showCompletedTripDetail = false

    /**
     * Lazy, so the provider is only asked once the activity exists; ViewModelProvider(this) scopes
     * the ViewModel to this activity.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(DispatchViewModel::class.java) }
    /**
     * One inflated step view per dispatch, in response order, so stepViews[i] matches
     * dispatchRequest[i] inside the selection lambdas; it is cleared and refilled on each
     * successful load.
     */
    val stepViews = ArrayList<View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Without a KEY_ID there is nothing to load, so the screen closes before any layout is
        // set.
        if (intent == null || !intent.hasExtra("KEY_ID")) {
            finish()
            return
        }
        setContentView(R.layout.activity_delivery_details)
        showSystemUi()
        changeStatusBarColor()
        setSupportActionBar(toolbarDeliveryDetails)
        toolbarDeliveryDetails.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        showCompletedTripDetail = intent.getBooleanExtra("KEY_GET_DETAIL_FOR_COMPLETED_TRIP", false)

        // Stays hidden until a SUCCESS response calls showErrorOnUi(true, ...).
        detailView.visibility = View.GONE

        // Each observer is only added when its LiveData has no active observer, which keeps a
        // second copy from being registered.
        if (!viewModel.deliveryDetailsLiveData.hasActiveObservers()) {
            viewModel.deliveryDetailsLiveData.observe(this, Observer { response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> {
                        swipeRefreshDeliveryDetail.isRefreshing = true
                    }

                    ResponseStatus.ERROR -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false
                        // Error and no-internet results hide the details and show the message in
                        // the no-data state.
                        showErrorOnUi(false, response.message)
                    }

                    ResponseStatus.NO_INTERNET -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false
                        showErrorOnUi(false, getString(R.string.no_internet))
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false
                        // An expired session ends in logout(true) instead of an error message.
                        logout(true)
                    }

                    ResponseStatus.SUCCESS -> {
                        swipeRefreshDeliveryDetail.isRefreshing = false

                        // The response data is a JSON array; the TypeToken keeps the generic
                        // element type so Gson builds DeliveryDetailModel entries.
                        val dispatchRequest: ArrayList<DeliveryDetailModel> =
                            Gson().fromJson(
                                response.data,
                                object : TypeToken<ArrayList<DeliveryDetailModel>>() {}.type
                            )

                        // An empty response array shows the no-data state. The first entry is what
                        // gets shown when no step is picked below.
                        if (dispatchRequest.isEmpty()) {
                            showErrorOnUi(false, getString(R.string.noData))
                            return@Observer
                        }
                        var details = dispatchRequest[0]

                        // The step row only appears for two or more dispatches; with a single
                        // entry the row is hidden and that entry is bound directly.
                        if (dispatchRequest.size > 1) {
                            multiDispatchTripView.visibility = View.VISIBLE

                            // Get the view's layout parameters
                            val params = viewLineSeparator.layoutParams as RelativeLayout.LayoutParams
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT
                            val displayMetrics = DisplayMetrics()
                            windowManager.defaultDisplay.getMetrics(displayMetrics)

                            // Calculate the start margin based on the dispatchRequest.size
                            val startMargin =
                                displayMetrics.widthPixels / (dispatchRequest.size * 2)

                            // Every step takes an equal share of the width, so half a share on
                            // each side makes the separator run from the centre of the first step
                            // to the centre of the last. For 1080 px and 3 dispatches each step is
                            // 360 px, and both margins are 1080 / 6 = 180 px.
                            params.marginStart = startMargin
                            params.marginEnd = params.marginStart

                            // Set the modified layout parameters back to the view
                            viewLineSeparator.layoutParams = params

                            // Clearing both the container and stepViews before inflating keeps a
                            // refresh from stacking a second row of steps.
                            containerMultiDispatchSteps.removeAllViews()
                            stepViews.clear()

                            dispatchRequest.forEachIndexed { index, dispatch ->
                                val view = LayoutInflater.from(this)
                                    .inflate(R.layout.raw_item_multi_dispatch_step, null)

                                view.findViewById<TextView>(R.id.multiDispatchTripNumber).text =
                                    (index + 1).toString()

                                // A step is selected when its status is "2". Status "3" is also
                                // selected and gets the red count background, and every other
                                // status stays unselected.
                                view.isSelected = dispatch.nTripStatus == "2"

                                if (dispatch.nTripStatus == "3"){
                                    view.isSelected = true
                                    view.findViewById<TextView>(R.id.multiDispatchTripNumber).background = ContextCompat.getDrawable(this@DeliveryDetailsActivity, R.drawable.bg_trip_count_red)
                                }

                                // With more than five steps the number badge is shrunk so all of
                                // them fit on one row. The screen width is turned into dp, 20 dp
                                // is taken off, the rest is split per step and 8 dp is left as a
                                // gap, then the size goes back to pixels. For 1080 px at 480 dpi
                                // (factor 3) and 6 steps: 360 dp, (360 - 20) / 6 = 56, size 48 dp,
                                // a 144 px square.
                                if (dispatchRequest.size > 5) {
                                    val displayMetrics = DisplayMetrics()
                                    windowManager.defaultDisplay.getMetrics(displayMetrics)
                                    val width = (displayMetrics.widthPixels / (resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())).toInt()

                                    val minusValue = (width - 20) / dispatchRequest.size

                                    val size: Int = minusValue - 8

                                    val sizeInPixels: Int = (resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat() * size).toInt()

                                    // Create layout parameters for the view based on the calculated size
                                    val layoutParams = RelativeLayout.LayoutParams(sizeInPixels, sizeInPixels)

                                    view.findViewById<TextView>(R.id.multiDispatchTripNumber).layoutParams = layoutParams
                                    view.findViewById<TextView>(R.id.multiDispatchTripNumber).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                                }

                                // The step is inflated without a parent, so its params are set
                                // here; weight 1 gives each step an equal slice of the row.
                                val layoutParams =
                                    LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                    )
                                layoutParams.weight = 1f
                                view.layoutParams = layoutParams
                                // Tapping a step hands its own dispatch, together with this
                                // activity, to TripSelectListener.
                                view.setOnClickListener(TripSelectListener(this, dispatch))
                                stepViews.add(view)
                                containerMultiDispatchSteps.addView(view)
                            }

                            // find stops at the first match, so only one step gets the raised
                            // elevation of 20. With the completed-trip flag that is the first
                            // status "2" entry, otherwise the first entry with status "0" or "1".
                            // With no match nothing is raised and details stays the first entry.
                            if (showCompletedTripDetail) {
                                val selectedDispatch: DeliveryDetailModel? = dispatchRequest.withIndex().find { (i, detail) ->
                                        if (detail.nTripStatus == "2") {
                                            stepViews[i].findViewById<TextView>(R.id.multiDispatchTripNumber).elevation = 20f
                                            return@find true
                                        }
                                        return@find false
                                    }?.value

                                if (selectedDispatch != null) {
                                    details = selectedDispatch
                                }
                            } else {
                                val selectedDispatch: DeliveryDetailModel? = dispatchRequest.withIndex().find { (i, detail) ->
                                        if (detail.nTripStatus == "0" || detail.nTripStatus == "1") {
                                            stepViews[i].findViewById<TextView>(R.id.multiDispatchTripNumber).elevation = 20f
                                            return@find true
                                        }
                                        return@find false
                                    }?.value

                                // Update the variable with the selected dispatch or keep the default value
                                if (selectedDispatch != null) {
                                    details = selectedDispatch
                                }
                            }
                        }
                        else{
                            multiDispatchTripView.visibility = View.GONE
                        }

                        // details is dispatchRequest[0] unless the step selection above found a
                        // matching status.
                        bindDetails(details)

                        showErrorOnUi(true, response.message)
                    }

                    // A null response is ignored.
                    null -> {}
                }
            })
        }

        if (!viewModel.primaryImagesLiveData.hasActiveObservers()) {
            viewModel.primaryImagesLiveData.observe(this, Observer { response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> {
                        // Every non-null status other than LOADING dismisses this please-wait
                        // dialog again.
                        showMessageDialog(getString(R.string.pls_wait), false)
                    }

                    ResponseStatus.ERROR -> {
                        dismissAlertDialog()
                        showTypedMessage(detailView, response.message, SnackbarHelper.MessageType.ERROR)
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissAlertDialog()
                        logout(true)
                    }

                    ResponseStatus.NO_INTERNET -> {
                        dismissAlertDialog()
                        showTypedMessage(detailView, getString(R.string.no_internet), SnackbarHelper.MessageType.ERROR)
                    }

                    ResponseStatus.SUCCESS -> {
                        // bindDetails only adds a click listener when no pick-up photo exists and
                        // never removes one. After an upload the listener is therefore swapped for
                        // NoOpClickListener so the photo cannot be taken again, and the reload
                        // then binds the fresh details.
                        imgPickUpPhoto.setOnClickListener(NoOpClickListener)
                        dismissAlertDialog()
                        viewModel.loadDeliveryDetails(intent.getStringExtra("KEY_ID").toString(),intent.getStringExtra(
                            "KEY_PARENT_ID").toString())
                    }

                    null -> {}
                }
            })
        }

        if (!viewModel.secondaryImagesLiveData.hasActiveObservers()) {
            viewModel.secondaryImagesLiveData.observe(this, Observer { response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> {
                        // As in the primary observer, LOADING opens the please-wait dialog and
                        // every other non-null status closes it.
                        showMessageDialog(getString(R.string.pls_wait), false)
                    }

                    ResponseStatus.ERROR -> {
                        dismissAlertDialog()
                        showTypedMessage(detailView, response.message, SnackbarHelper.MessageType.ERROR)
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissAlertDialog()
                        logout(true)
                    }

                    ResponseStatus.NO_INTERNET -> {
                        dismissAlertDialog()
                        showTypedMessage(detailView, getString(R.string.no_internet), SnackbarHelper.MessageType.ERROR)
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissAlertDialog()
                        viewModel.loadDeliveryDetails(intent.getStringExtra("KEY_ID").toString(),intent.getStringExtra(
                            "KEY_PARENT_ID").toString())

                        // The same lock as in the primary observer, here for the drop-off photo,
                        // set after the reload has been requested.
                        imgDropOffPhoto.setOnClickListener(NoOpClickListener)
                    }

                    null -> {}
                }
            })
        }

        // Initial load. String?.toString() turns a missing extra into the text "null", so a
        // missing KEY_PARENT_ID is passed on as that text.
        viewModel.loadDeliveryDetails(intent.getStringExtra("KEY_ID").toString(),intent.getStringExtra("KEY_PARENT_ID").toString())

        // Pull-to-refresh repeats the same request; its LOADING status turns the spinner back on.
        swipeRefreshDeliveryDetail.setOnRefreshListener {
            viewModel.loadDeliveryDetails(intent.getStringExtra("KEY_ID").toString(),intent.getStringExtra("KEY_PARENT_ID").toString())
        }
    }


    /**
     * Source Uris that the crop step reads for results 567 and 568. They start as Uri.EMPTY, so
     * each must hold the captured photo before its camera result comes back.
     */
    var pickUpImageUri: Uri = Uri.EMPTY
    var dropOffImageUri: Uri = Uri.EMPTY

    /**
     * Copies one dispatch's fields into the pick-up and drop-off sections and wires the call
     * buttons and photo views. It runs on every successful load, so the click listeners are
     * replaced each time with ones that capture the current entry's phone numbers.
     */
    fun bindDetails(
        details: DeliveryDetailModel
    ) {
        txtPickUpLocation.text = details.vSourceAddress

        txtPickUpPerson.text = details.vPickupPersonName
        txtPickUpContact.text = details.vPickupPersonNo

        txtNoteForPickupDetail.text = details.vPickupNotes

        btnCallToPickUpPerson.setOnClickListener {
            showCallDialog(details.vPickupPersonNo)
        }

        // CurrencyFormatter formats the advance amount with the entry's symbol and conversion
        // rate, and the result is placed into the advance_payment string.
        txtAdvancePaymentAmount.text = String.format(
            getString(R.string.advance_payment),
            CurrencyFormatter.format(details.dAdvanceAmount.toDouble(), details.vSymbol, details.dConversionRate)
        )


        txtDropOffLocation.text = details.vDestinationAddress

        txtDropOffPerson.text = details.vDropoffPersonName
        txtDropOffContact.text = details.vDropoffPersonNo

        txtNoteForDropOffDetail.text = details.vDropoffNotes

        btnCallToDropOffPerson.setOnClickListener {
            showCallDialog(details.vDropoffPersonNo)
        }



        // Show the first uploaded pick-up photo, otherwise let the driver take one
        var pickUpImageFound = false
        // Only the first image with nType "1" is shown; "1" is also the nType the pick-up upload
        // sends, and "2" the drop-off one.
        for (image in details.deliveryImages) {
            if (image.nType == "1") {
                // RoundedCorners(12) rounds the corners by 12 pixels, and bg_take_photo shows
                // while Glide loads.
                Glide.with(this)
                    .load(image.vImagePath)
                    .placeholder(ContextCompat.getDrawable(this, R.drawable.bg_take_photo))
                    .apply(RequestOptions().transform(RoundedCorners(12)))
                    .into(imgPickUpPhoto)
                pickUpImageFound = true
                break
            }
        }

        // Request code 567 sends the camera result to the pick-up crop in onActivityResult.
        if (!pickUpImageFound) {
            imgPickUpPhoto.setOnClickListener {
                requestImageSource(567)
            }
        }

        // Show the first uploaded drop-off photo, otherwise let the driver take one
        var dropOffImageFound = false
        for (image in details.deliveryImages) {
            if (image.nType == "2") {
                Glide.with(this)
                    .load(image.vImagePath)
                    .placeholder(ContextCompat.getDrawable(this, R.drawable.bg_take_photo))
                    .apply(RequestOptions().transform(RoundedCorners(12)))
                    .into(imgDropOffPhoto)
                dropOffImageFound = true
                break
            }
        }

        // Request code 568 sends the camera result to the drop-off crop.
        if (!dropOffImageFound) {
            imgDropOffPhoto.setOnClickListener {
                requestImageSource(568)
            }
        }
    }

    /**
     * Asks for confirmation before contacting the number. The positive button hands the dialog,
     * this activity and the number to WhatsAppShareListener, and the negative one hands the dialog
     * to DialogDismissListener. The dialog is not cancelable, so a back press or an outside tap
     * cannot close it.
     */
    private fun showCallDialog(phoneNumber: String) {
        val alertView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_confirmation_without_title, null)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setView(alertView)
        alertView.findViewById<TextView>(R.id.txtDialogMessage).text = getString(R.string.whatappCallAlert)
        dialog.setCancelable(false)
        dialog.show()
        // A transparent window background means only the inflated layout draws a background.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertView.findViewById<LinearLayout>(R.id.buttonView).visibility = View.VISIBLE
        alertView.findViewById<TextView>(R.id.btnNegative).visibility = View.VISIBLE
        alertView.findViewById<TextView>(R.id.btnPositive).text = getString(R.string.ok)
        alertView.findViewById<TextView>(R.id.btnPositive).visibility = View.VISIBLE
        alertView.findViewById<TextView>(R.id.btnNegative).setOnClickListener(DialogDismissListener(dialog))
        alertView.findViewById<TextView>(R.id.btnPositive)
            .setOnClickListener(WhatsAppShareListener(dialog, this, phoneNumber))
        dialog.show()
    }

    /**
     * Switches between the details and the no-data image. The message is written to txtError in
     * both cases, so a null message leaves it empty.
     */
    private fun showErrorOnUi(isSuccess: Boolean, message: String?) {
        txtError.text = message
        if (isSuccess) {
            imgNoDataFound.visibility = View.GONE
            detailView.visibility = View.VISIBLE
        } else {
            imgNoDataFound.visibility = View.VISIBLE
            detailView.visibility = View.GONE
        }
    }

    /**
     * Passes this activity and the request code, 567 for pick-up or 568 for drop-off, to
     * CameraIntentHandler through the camera permission request.
     */
    private fun requestImageSource(requestCode: Int) {
        requestCameraPermission(CameraIntentHandler(this, requestCode))
    }

    /**
     * Each photo goes through two stages: camera code 567 or 568 opens the cropper with 569 or
     * 570, and 569 or 570 uploads the cropped file. The camera branches act only on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            567 -> {
                if (resultCode == RESULT_OK) {
                    "onActivityResult: $data"
                    val intent = Intent()
                    // The cropper gets its source Uri and options in a Bundle under
                    // CROP_IMAGE_EXTRA_BUNDLE, with the crop overlay turned on.
                    intent.setClass(this, CropImageActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", pickUpImageUri)
                    bundle.putParcelable(
                        "CROP_IMAGE_EXTRA_OPTIONS", CropImageOptions().apply {
                            showCropOverlay = true
                        })
                    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
                    // Code 569 brings the crop result back to the pick-up upload branch.
                    startActivityForResult(intent, 569)
                }
            }
            568 -> {
                if (resultCode == RESULT_OK) {
                    "onActivityResult: $data"
                    val intent = Intent()
                    intent.setClass(this, CropImageActivity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", dropOffImageUri)
                    bundle.putParcelable(
                        "CROP_IMAGE_EXTRA_OPTIONS", CropImageOptions().apply {
                            showCropOverlay = true
                        })
                    intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
                    startActivityForResult(intent, 570)
                }
            }
            569 -> {

                // handle result of CropImageActivity
                val result = CropImageBuilderHolder.getActivityResult(data) ?: return

                // A null crop result already ended the branch through the return above. Only a
                // successful RESULT_OK crop is previewed and uploaded.
                if (resultCode == RESULT_OK && result.isSuccessful) {
                    "onActivityResult: ${result.uriContent}"
                    Glide.with(this)
                        .load(result.uriContent)
                        .apply(RequestOptions().transform(RoundedCorners(12)))
                        .into(imgPickUpPhoto)

                    // The cropped content is resolved to a file path so it can be sent as a file
                    // body.
                    val actualFilePath = result.getUriFilePath(this, true)
                    pickUpImageFile = File(actualFilePath!!)
                    val files = ArrayList<MultipartBody.Part>()

                    // The file part is named vImagePath[0]. Its file name is the dinki_ prefix,
                    // the current time in milliseconds and the original extension, so a.jpg
                    // becomes dinki_<millis>.jpg, and a path without a dot gives a name ending in
                    // a dot.
                    pickUpImageFile?.let {
                        files.add(
                            MultipartBody.Part.createFormData(
                                "vImagePath[0]",
                                "dinki_${System.currentTimeMillis()}.${pickUpImageFile!!.path.substringAfterLast(".", "")}",
                                pickUpImageFile!!.asRequestBody(
                                    "image/*".toMediaTypeOrNull()
                                )
                            )
                        )
                    }
                    // nType "1" marks the upload as the pick-up photo. nTripId comes from the
                    // KEY_ID extra, which onCreate requires before it loads anything.
                    files.add(
                        MultipartBody.Part.createFormData(
                            "nType",
                            "1"
                        )
                    )

                    files.add(
                        MultipartBody.Part.createFormData(
                            "nTripId",
                            intent.getStringExtra("KEY_ID")!!
                        )
                    )

                    viewModel.uploadTripImages(files, 569)
                }
                else if (resultCode == 204) {
                    // With result code 204 the crop error's message is shown. If the error or its
                    // message is null, the !! throws and the empty catch drops it, so no message
                    // appears.
                    val exception = result.error
                    try {
                        showTypedMessage(imgPickUpPhoto, exception?.message!!, SnackbarHelper.MessageType.ERROR)
                    }

                    catch (th: Exception){
                    }
                }
            }
            // Same flow as 569 for the drop-off photo, previewed in imgDropOffPhoto and uploaded
            // with request code 570.
            570 -> {

                // handle result of CropImageActivity
                val result = CropImageBuilderHolder.getActivityResult(data) ?: return

                if (resultCode == RESULT_OK && result.isSuccessful) {
                    "onActivityResult: ${result.uriContent}"
                    Glide.with(this)
                        .load(result.uriContent)
                        .apply(RequestOptions().transform(RoundedCorners(12)))
                        .into(imgDropOffPhoto)

                    val actualFilePath = result.getUriFilePath(this, true)
                    dropOffImageFile = File(actualFilePath!!)
                    val files = ArrayList<MultipartBody.Part>()

                    dropOffImageFile?.let {
                        files.add(
                            MultipartBody.Part.createFormData(
                                "vImagePath[0]",
                                "dinki_${System.currentTimeMillis()}.${dropOffImageFile!!.path.substringAfterLast(".", "")}",
                                dropOffImageFile!!.asRequestBody(
                                    "image/*".toMediaTypeOrNull()
                                )
                            )
                        )
                    }
                    // nType "2" matches the drop-off images that bindDetails looks for.
                    files.add(
                        MultipartBody.Part.createFormData(
                            "nType",
                            "2"
                        )
                    )

                    files.add(
                        MultipartBody.Part.createFormData(
                            "nTripId",
                            intent.getStringExtra("KEY_ID")!!
                        )
                    )

                    viewModel.uploadTripImages(files, 570)
                }
                else if (resultCode == 204) {
                    // As in 569, a null error or message is swallowed by the empty catch and
                    // nothing is shown.
                    val exception = result.error
                    try {
                        showTypedMessage(imgDropOffPhoto, exception?.message!!, SnackbarHelper.MessageType.ERROR)
                    }

                    catch (th: Exception){
                    }
                }
            }
        }
    }

}
