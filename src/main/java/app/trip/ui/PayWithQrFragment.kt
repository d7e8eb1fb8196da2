/*
 * Lets the user enter a recharge amount, ask the server for a balance QR code, show that code,
 * save it as an image or go on to choose a payment type. On view creation it reads a QR stored as
 * JSON in the "AppPreference" shared preferences under "KEY_QR_CODE". If one is found, its Base64
 * image is shown and the amount field is locked. Otherwise the generate form is shown. Generating
 * posts LOADING to the view model's qrCodeResult and then enqueues the API call, and a single
 * observer turns each later status into a dialog, a snackbar, a logout or a UI switch.
 */
package app.trip.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.BalanceQrTypeToken
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.FragmentNavigator
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper
import app.viewmodel.PaymentViewModel
import app.viewmodel.QrCodeCallback
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.PayWithPaypalTigoQrActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.BalanceQrModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_pay_with_q_r.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class PayWithQrFragment : BaseAppFragment() {

    //ViewModel
    private val viewModel: PaymentViewModel by lazy {
        ViewModelProvider(this)[PaymentViewModel::class.java]
    }

    //Model
    var qrData: BalanceQrModel? = null

    //Other
    var qrBitmap: Bitmap? = null

    //Constants
    private val keyUrl = "url"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString(keyUrl)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pay_with_q_r, container, false)
    }

    override fun onViewCreated(pView: View, savedInstanceState: Bundle?) {

        // Restore a previously generated QR code, if one was stored
        val sharedPreferences = requireContext().getSharedPreferences(
            "AppPreference",
            Context.MODE_PRIVATE
        )
        // The holder has to be set here, because the next line reads through it with `!!`.
        PreferenceHolder.preferences = sharedPreferences

        // An empty default means that when nothing is stored, the else branch below leaves qrData
        // null.
        val qrCodeData = PreferenceHolder.preferences!!.getString("KEY_QR_CODE", "")!!
        qrData = if (qrCodeData.isNotEmpty()) {
            val gson = Gson()
            // Gson needs the token's full type to rebuild BalanceQrModel from the JSON.
            gson.fromJson(qrCodeData, BalanceQrTypeToken().type)
        } else {
            null
        }

        edtAmountToRecharge.filters = arrayOf(CurrencyFormatter.AmountInputFilter(5, 2))
        if (qrData == null) {
            generateQrView.visibility = View.VISIBLE
            generatedQrImageView.visibility = View.GONE
        } else {
            // async inherits Dispatchers.Main from this scope, so the Base64 and bitmap decoding
            // runs on the main thread. The views change only after await returns the bitmap.
            CoroutineScope(Dispatchers.Main).launch {

                val asyncTask = async {
                    val decodedString = Base64.decode(qrData?.qrImage, 0)
                    val bitmap = BitmapFactory.decodeByteArray(
                        decodedString, 0, decodedString.size
                    )
                    bitmap
                }

                qrBitmap = asyncTask.await()
                imgQR.setImageBitmap(qrBitmap)
                generateQrView.visibility = View.GONE
                generatedQrImageView.visibility = View.VISIBLE
                // The amount saved with the QR is shown, and the field is disabled so it stays the
                // same as the amount in the displayed code.
                edtAmountToRecharge.setText(qrData?.amount)
                edtAmountToRecharge.isEnabled = false
            }
        }

        // This replaces the filter array assigned earlier, so only AmountInputFilter(4, 2) applies
        // from here on.
        edtAmountToRecharge.filters =
            arrayOf(CurrencyFormatter.AmountInputFilter(4, 2))

        btnDownloadQr.setOnClickListener {
            val bitmap = qrBitmap
            if (bitmap != null) {
                val amount = edtAmountToRecharge.text.toString().trim()
                // The file name joins the amount and the current time. For example, "25.50" gives
                // "balance_qr_25.50_<millis>", and an empty field gives "balance_qr_00_<millis>".
                val fileName = if (amount.isNotEmpty()) {
                    "balance_qr_${amount}_${System.currentTimeMillis()}"
                } else {
                    "balance_qr_00_${System.currentTimeMillis()}"
                }
                (requireActivity() as BaseActivity).requestLocationPermission(
                    SaveImageToDownloads(
                        fileName,
                        bitmap,
                        this@PayWithQrFragment
                    )
                )
            }
        }

        // Only the views and the amount field are reset. qrData and qrBitmap keep their old
        // values, so Continue and download still act on the previous QR.
        btnGenerateAnotherQR.setOnClickListener {
            generateQrView.visibility = View.VISIBLE
            generatedQrImageView.visibility = View.GONE
            edtAmountToRecharge.isEnabled = true
            edtAmountToRecharge.setText("")
        }

        btnContinue.setOnClickListener {
            if (qrData != null) {
                // The cast throws ClassCastException if the fragment is hosted by any other
                // activity.
                val mActivity = activity as PayWithPaypalTigoQrActivity
                val paymentType = PaymentTypeFragment.PaymentType.QR
                val fragment = PaymentTypeFragment()
                val bundle = Bundle()
                // The QR model and PaymentType.QR go into the bundle as Serializable values. The
                // new PaymentTypeFragment is added into fragmentContainer.
                bundle.putSerializable(PaymentTypeFragment.KEY_QR, qrData!!)
                bundle.putSerializable(PaymentTypeFragment.KEY_PAYMENT_TYPE, paymentType)
                fragment.arguments = bundle
                FragmentNavigator.addFragment(mActivity, fragment, R.id.fragmentContainer)
            } else {
                val message = getString(R.string.generateQr)
                showSnackbar(btnContinue, message, SnackbarHelper.MessageType.ERROR)
            }
        }

        btnGenerateQR.setOnClickListener {
            val mActivity = requireActivity()
            val editText = edtAmountToRecharge
            val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden before validation, so the snackbar or progress dialog is not
            // covered.
            imm.hideSoftInputFromWindow(editText.windowToken, 0)

            val amount = edtAmountToRecharge.text.toString().trim()
            // The amount must parse to more than zero. For example, "0" fails and shows the
            // warning, while "12.5" passes and starts the request.
            if (!TextUtils.isEmpty(amount) && amount.length >= 1 && amount.toDouble() > 0.0) {

                val amount = edtAmountToRecharge.text.toString().trim()
                val webServices = ApiClient.service!!
                val call = webServices.generateQrCodeForAddBalance(amount)

                val apiResult = ApiResponse()
                // LOADING is set before the call is enqueued, so the observer opens the wait
                // dialog before any callback result can arrive.
                apiResult.setLoading()
                viewModel.qrCodeResult.value = apiResult

                // QrCodeCallback receives the view model, which is how server results reach
                // qrCodeResult and this observer.
                call.enqueue(ApiResponseCallback(QrCodeCallback(viewModel)))
            } else {
                edtAmountToRecharge.requestFocus()
                showSnackbar(
                    edtAmountToRecharge,
                    getString(R.string.enterValidAmount),
                    SnackbarHelper.MessageType.WARNING
                )
            }
        }

        // The observer is registered only when qrCodeResult has none, which prevents a second
        // observer from being added if this runs again.
        if (!viewModel.qrCodeResult.hasObservers()) {
            viewModel.qrCodeResult.observe(viewLifecycleOwner, object : Observer<ApiResponse?> {
                override fun onChanged(result: ApiResponse?) {
                    // A null result has a null status, so it falls to the else branch, which only
                    // dismisses the dialog.
                    when (result?.status) {
                        ResponseStatus.LOADING -> {
                            showMessageDialog(getString(R.string.pls_wait), false)
                        }
                        ResponseStatus.SUCCESS -> {
                            dismissProgressDialog()
                            // QrCoroutineAction gets this fragment and the successful result
                            // inside a Main coroutine. The visibility switch below runs right
                            // after launch and does not wait for it.
                            CoroutineScope(Dispatchers.Main).launch {
                                QrCoroutineAction(this@PayWithQrFragment, result)
                            }
                            generateQrView.visibility = View.GONE
                            generatedQrImageView.visibility = View.VISIBLE
                        }
                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissProgressDialog()
                            // An expired session dismisses the dialog and logs the user out
                            // instead of showing an error.
                            logout()
                        }
                        ResponseStatus.ERROR -> {
                            dismissProgressDialog()
                            showSnackbar(
                                btnGenerateQR,
                                result.message,
                                SnackbarHelper.MessageType.ERROR
                            )
                        }
                        ResponseStatus.NO_INTERNET -> {
                            dismissProgressDialog()
                            showSnackbar(
                                btnGenerateQR,
                                getString(R.string.no_internet),
                                SnackbarHelper.MessageType.ERROR
                            )
                        }
                        else -> {
                            dismissProgressDialog()
                        }
                    }
                }
            })
        }
    }
}
