/*
 * Lets the driver send a support message, either by submitting the typed comment to the server or
 * by opening a WhatsApp chat link in whatever app handles it. onViewCreated connects the view
 * model's tripState to dialogs and snackbars, and sets the click and touch listeners. onClick sets
 * tripState to LOADING before it queues the request. Afterwards the observer reacts to each
 * status: a progress dialog while loading, then a confirmation dialog, an error snackbar or just a
 * dismissal. The observer depends on the view model and its LiveData living longer than the
 * fragment's view.
 */
package app.trip.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.network.api.ServerResponse
import app.ui.feedback.AppInfo
import app.ui.feedback.SnackbarHelper
import app.viewmodel.SubmitQueryHandler
import app.viewmodel.TripViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.network.WebServices
import retrofit2.Call

/**
 * Support screen: submits the typed comment as a query or opens a WhatsApp chat with
 * AppInfo.supportNumber. Submission progress arrives through tripState.
 */
class SupportFragment : BaseAppFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment rather than its view, so tripState keeps its last value when the
     * view is rebuilt.
     */
    private val viewModel: TripViewModel by lazy { ViewModelProvider(this).get(TripViewModel::class.java) }

    var dialog: AlertDialog? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The observer is bound to viewLifecycleOwner and is removed when the view is destroyed.
        // This check only skips registering a second one while another is still active.
        if (!viewModel.tripState.hasActiveObservers())
            viewModel.tripState.observe(viewLifecycleOwner, Observer { _response: ApiResponse? ->
                when (_response?.status) {
                    ResponseStatus.LOADING -> showMessageDialog(getString(R.string.pls_wait), false)
                    ResponseStatus.SUCCESS -> {
                        dismissProgressDialog()

                        // LiveData hands its last value to a new observer, so SUCCESS can arrive
                        // more than once. Building a dialog only when none is showing stops
                        // confirmations from stacking up.
                        if (dialog == null || !dialog!!.isShowing) {
                            val layout = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_confirmation_without_title, null)
                            dialog = AlertDialog.Builder(requireActivity()).create()
                            dialog!!.setView(layout)
                            layout.findViewById<TextView>(R.id.txtDialogMessage).text = getString(R.string.support_msg)
                            layout.findViewById<TextView>(R.id.btnPositive).text = getString(R.string.ok)
                            dialog!!.setCancelable(false)
                            dialog!!.show()
                            // Colour 0 is fully transparent, so only the inflated layout's own
                            // background is visible.
                            dialog!!.window?.setBackgroundDrawable(ColorDrawable(0))
                            layout.findViewById<TextView>(R.id.btnNegative).visibility = View.GONE
                            // The dialog cannot be cancelled, so this button is the only way the
                            // layout gives to leave it.
                            layout.findViewById<TextView>(R.id.btnPositive).setOnClickListener(DismissDialogListener(this))
                        }
                    }
                    ResponseStatus.ERROR -> {
                        dismissProgressDialog()
                        // A null message falls back to an empty snackbar text instead of failing.
                        showSnackbar(requireView().findViewById(R.id.tvSupportSubmit), _response?.message
                                ?: "", SnackbarHelper.MessageType.ERROR)
                    }
                    ResponseStatus.NO_INTERNET -> {
                        dismissProgressDialog()
                        showSnackbar(requireView().findViewById(R.id.tvSupportSubmit), "No internet connection", SnackbarHelper.MessageType.ERROR)
                    }
                    else -> {
                        // Any other status, including a null response, just clears the progress
                        // dialog.
                        dismissProgressDialog()
                    }
                }
            })

        // While the comment field has focus, the parent is asked not to intercept touches, so
        // dragging scrolls the text inside the field. Returning false still lets the field handle
        // the event itself.
        requireView().findViewById<AppCompatEditText>(R.id.edtCommnets).setOnTouchListener { v: View, event: MotionEvent ->
            if (requireView().findViewById<AppCompatEditText>(R.id.edtCommnets).hasFocus()) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action) {
                    MotionEvent.ACTION_SCROLL -> {
                        // For ACTION_SCROLL, interception is allowed again and the event is
                        // consumed here.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        requireView().findViewById<TextView>(R.id.tvSupportSubmit).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgWhatsapp).setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onClick(v: View) {
        // Works out which control was tapped by comparing the clicked view with the views found by
        // ID.
        if (v == requireView().findViewById<TextView>(R.id.tvSupportSubmit)){
            (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
            val comments = requireView().findViewById<AppCompatEditText>(R.id.edtCommnets).text.toString()

            if (comments.isNotBlank() && comments.isNotEmpty()) {
                // The !! throws if ApiClient has no service yet.
                val webServices: WebServices = ApiClient.service!!
                val call: Call<ServerResponse> = webServices.submitQuery(comments)
                // Publish the loading state before the request is sent
                val loadingResponse = ApiResponse()
                loadingResponse.setLoading()
                // Setting the value on the main thread runs the observer at once, so the wait
                // dialog shows before the request is queued.
                viewModel.tripState.value = loadingResponse
                call.enqueue(ApiResponseCallback(SubmitQueryHandler(viewModel)))
            }
            else showSnackbar(requireView().findViewById(R.id.tvSupportSubmit), getString(
                    R.string.enter_comment), SnackbarHelper.MessageType.ERROR)
        }else if (v == requireView().findViewById<ImageView>(R.id.imgWhatsapp)){

            // A null, empty or blank support number stops here, before any link is built.
            if (AppInfo.supportNumber.isNullOrEmpty() || AppInfo.supportNumber.isNullOrBlank()){
                showToast("Support number not available.")
                return
            }

            var smsNumber: String

            // For example, a number of 123 gives "api.whatsapp.com/send?phone=123&text=", which
            // has an empty text parameter.
            smsNumber = "api.whatsapp.com/send?phone=" + AppInfo.supportNumber + "&text="

            val sendIntent = Intent(Intent.ACTION_VIEW)
            if (smsNumber.startsWith("http://") || smsNumber.startsWith("https://")) {
                sendIntent.data = Uri.parse(smsNumber)
            } else {
                sendIntent.data = Uri.parse("http://$smsNumber")
            }
            // resolveActivity returns null when no installed app can open the link, so
            // startActivity is only called when a handler exists.
            if (sendIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                ContextCompat.startActivity(requireActivity(), sendIntent, null)
            } else {
                Toast.makeText(requireActivity(), "No Intent available to handle this action.", Toast.LENGTH_LONG).show()
            }
        }
    }

}
