/*
 * Collects a recharge amount and a cropped voucher image, then uploads them as one multipart
 * request through PaymentViewModel.addBalance. onCreate reads the arguments first: the payment
 * type, and an optional QR model that fixes the amount. onViewCreated then wires the upload,
 * remove and continue controls and observes addBalanceResult. Tapping the image asks for camera
 * and then location permission, and the cropped image returns through onActivityResult, which
 * stores voucherFile and shows a preview. Continue checks for a voucher and a positive amount
 * before sending. The observer maps each response status to a dialog, a snackbar, navigation to
 * PaymentDoneFragment or logout.
 */
package app.trip.ui

import app.crop.intent.CropImageBuilderHolder
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.FragmentNavigator
import app.ui.feedback.SnackbarHelper
import app.viewmodel.PaymentViewModel
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.BalanceQrModel
import com.bumptech.glide.Glide
import com.canhub.cropper.CropImage
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class PaymentTypeFragment : BaseAppFragment() {

    /**
     * The order of these values has no effect on the request; nPaymentType codes are assigned
     * explicitly in the continue handler.
     */
    enum class PaymentType {
        QR,
        PAYPAL,
        TIGO,
        CARD
    }

    private val viewModel: PaymentViewModel by lazy {
        ViewModelProvider(this).get(PaymentViewModel::class.java)
    }

    /**
     * Stays QR unless the arguments carry KEY_PAYMENT_TYPE.
     */
    private var paymentType = PaymentType.QR
    /**
     * Set only by a successful crop result and cleared by the remove button; continue refuses to
     * send while it is null.
     */
    private var voucherFile: File? = null
    /**
     * Non-null only when the arguments carried KEY_QR; it then fixes the amount and adds nQrId to
     * the request.
     */
    private var balanceQrModel: BalanceQrModel? = null

    companion object {
        const val KEY_PAYMENT_TYPE = "PAYMENT_TYPE"
        const val KEY_URL = "url"
        const val KEY_TIGO_MOBILE = "TigoMobile"
        const val KEY_QR = "QR"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // onCreate has already run by this point, so a QR model from the arguments prefills the
        // amount and disables editing, leaving the amount set by the QR.
        balanceQrModel?.let {
            view.findViewById<AppCompatEditText>(R.id.edtAmountToRecharge)
                .setText(it.amount)
                view.findViewById<AppCompatEditText>(R.id.edtAmountToRecharge).isEnabled = false
        }

        view.findViewById<AppCompatEditText>(R.id.edtAmountToRecharge).filters =
            arrayOf<InputFilter>(CurrencyFormatter.AmountInputFilter(5, 2))

        // The handler built from this fragment is passed on only if camera permission is granted;
        // a refusal does nothing.
        view.findViewById<ImageView>(R.id.imgUpload).setOnClickListener {
            (activity as BaseActivity).requestCameraPermission { isAllowed ->
                if (isAllowed) {
                    (activity as BaseActivity).requestLocationPermission(VoucherCropPermissionHandler(this))
                }
            }
        }
        // Resets the preview to the grey placeholder and hides this button, so the next continue
        // tap asks for a voucher again.
        view.findViewById<ImageView>(R.id.imgRemoveFile).setOnClickListener {
            voucherFile = null
            view.findViewById<ImageView>(R.id.imgUpload)
                .setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.bg_grey_corners_small_square))

            view.findViewById<ImageView>(R.id.imgRemoveFile).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.btnContinue)
            .setOnClickListener {
                // Checks run in order, voucher first and then amount. For example, "0" parses to
                // 0.0 and text like "abc" falls back to 0.0, so both show enter_amount, while "
                // 12.5 " trims to 12.5 and is sent.
                when {
                    voucherFile == null -> {
                        view.findViewById<TextView>(R.id.btnContinue)
                            .showSnackbar(getString(R.string.upload_the_voucher),
                                SnackbarHelper.MessageType.ERROR)
                    }
                    view.findViewById<AppCompatEditText>(R.id.edtAmountToRecharge).text.toString().isNotEmpty() &&
                            (view.findViewById<AppCompatEditText>(R.id.edtAmountToRecharge).text.toString().trim().toDoubleOrNull() ?: 0.0) > 0.0 -> {
                        val multipartList = arrayListOf<MultipartBody.Part>()
                        multipartList.add(
                            MultipartBody.Part.createFormData(
                                "vImagePath",
                                voucherFile!!.name,
                                voucherFile!!
                                    .asRequestBody("image/*".toMediaType())))

                        // The amount is sent as trimmed text, not as the parsed number.
                        multipartList.add(
                            MultipartBody.Part.createFormData(
                                "dAmount", view.findViewById<AppCompatEditText>(R.id.edtAmountToRecharge)
                                        .text?.toString()?.trim().toString()
                            )
                        )

                        // Maps the type to the numeric code the request expects: QR 1, PAYPAL 2,
                        // TIGO 3, CARD 4.
                        multipartList.add(
                            MultipartBody.Part.createFormData(
                                "nPaymentType",
                                when (paymentType) {
                                    PaymentType.QR -> "1"
                                    PaymentType.PAYPAL -> "2"
                                    PaymentType.TIGO -> "3"
                                    PaymentType.CARD -> "4"
                                })
                        )
                        // nQrId is added only for QR payments that also have a QR model; a QR type
                        // without KEY_QR sends no id.
                        if (paymentType == PaymentType.QR) {
                            balanceQrModel?.apply {
                                multipartList.add(
                                    MultipartBody.Part.createFormData(
                                        "nQrId",
                                        id)
                                )
                            }
                        }

                        // The outcome is not returned here; it arrives through the
                        // addBalanceResult observer below.
                        viewModel.addBalance(multipartList)
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.btnContinue).showSnackbar(
                            getString(R.string.enter_amount),
                            SnackbarHelper.MessageType.ERROR)
                    }
                }
            }

        // Register the result observer only once
        if (!viewModel.addBalanceResult.hasActiveObservers()) {
            // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
            viewModel.addBalanceResult
                .observe(
                    viewLifecycleOwner,
                    Observer { result ->
                        val apiResponse = result as ApiResponse?
                        when (apiResponse?.status) {
                            // replaceFragment is called with addStack false, so back navigation
                            // doesn't return to this form after a successful upload.
                            ResponseStatus.SUCCESS -> {
                                dismissProgressDialog()

                                    FragmentNavigator.replaceFragment(
                                        requireActivity(),
                                        fragment = PaymentDoneFragment(),
                                        addStack = false,
                                        id = R.id.fragmentContainer)

                            }
                            ResponseStatus.ERROR -> {
                                dismissProgressDialog()
                                view.findViewById<TextView>(R.id.btnContinue)
                                    .showSnackbar(
                                        apiResponse!!.message,
                                        SnackbarHelper.MessageType.ERROR)
                            }
                            ResponseStatus.NO_INTERNET -> {
                                dismissProgressDialog()
                                view.findViewById<TextView>(R.id.btnContinue)
                                    .showSnackbar(
                                        getString(R.string.no_internet),
                                        SnackbarHelper.MessageType.ERROR)
                            }
                            // LOADING opens the wait message, and every other status closes it
                            // with dismissProgressDialog.
                            ResponseStatus.LOADING -> showMessageDialog(
                                getString(R.string.pls_wait), false)
                            // An expired session logs out instead of showing an error.
                            ResponseStatus.SESSION_EXPIRED -> {
                                dismissProgressDialog()
                                logout()
                            }
                            null -> {
                                dismissProgressDialog()
                            }
                        }
                    })
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results for the crop request code get past this check; other requests
        // and other result codes are ignored apart from the super call.
        if (resultCode == Activity.RESULT_OK && requestCode == CropImageBuilderHolder.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImageBuilderHolder.getActivityResult(data)

            when {
                resultCode == Activity.RESULT_OK -> {
                    if (result?.isSuccessful == true) {
                        // getUriFilePath must return a path here, because the !! on the next line
                        // throws on null.
                        val filepath = result.getUriFilePath(requireContext(), false)
                        voucherFile = File(filepath!!)

                        // The preview loads from the result's content URI, not from the stored
                        // file, with ic_user as the placeholder.
                        Glide.with(this)
                            .load(result.uriContent)
                            .placeholder(
                                com.app.pickapp.driver.R
                                    .drawable.ic_user)
                            .into(requireView().findViewById<ImageView>(com.app.pickapp.driver.R.id.imgUpload))
                        // The remove button is shown only after a successful crop; removing the
                        // file hides it again.
                        view?.findViewById<ImageView>(R.id.imgRemoveFile)?.visibility = View.VISIBLE
                    }
                }

                // Shows the crop error's message on the upload image; any exception raised while
                // doing so, including a null message hitting the !!, is caught and dropped.
                resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    val error = result?.error
                    try {
                        requireView().findViewById<ImageView>(R.id.imgUpload).showSnackbar(
                            error?.message!!,
                            SnackbarHelper.MessageType.ERROR)
                    } catch (e: Exception) {
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Argument keys are read independently of the payment type. Only one of KEY_URL, KEY_QR or
        // KEY_TIGO_MOBILE is consulted, in that order of priority, so a bundle with both KEY_URL
        // and KEY_QR never sets balanceQrModel.
        arguments?.let<Bundle, Unit> {
            if (it.containsKey(KEY_PAYMENT_TYPE)) {
                // The cast throws if the stored value is not a PaymentType.
                paymentType = it.getSerializable(KEY_PAYMENT_TYPE) as PaymentType
            }
            if (it.containsKey(KEY_URL)) {
                it.getString(KEY_URL)
            } else if (it.containsKey(KEY_QR)) {
                // Only this branch keeps its value; the URL and Tigo strings are read but not
                // stored.
                balanceQrModel = it.getSerializable(KEY_QR) as BalanceQrModel
            } else if (it.containsKey(KEY_TIGO_MOBILE)) {
                it.getString(KEY_TIGO_MOBILE)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_upload_voucher, container, false)
    }
}
