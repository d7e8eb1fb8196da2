/*
 * Fetches the terms from the server and renders them through faqState. faqService publishes
 * LOADING on faqState, then enqueues getTerms with a FaqStateCallback that delivers the result to
 * the same LiveData. The observer set up in onViewCreated turns each state into the web view or
 * the error views through showMessage. The observer is registered before the request is posted, so
 * the first result already has a receiver.
 */
package app.trip.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ServerResponse
import app.network.api.ResponseStatus
import app.viewmodel.FaqStateCallback
import app.viewmodel.FaqViewModel
import com.app.pickapp.driver.R
import kotlinx.android.synthetic.main.fragment_menu_terms.view.*
import retrofit2.Call

/**
 * Shows the terms HTML from FaqViewModel in a WebView. On any failure it shows the no-data image
 * and an error text instead.
 */
class TermsAndConditionsFragment : BaseAppFragment() {
    /**
     * Scoped to this fragment through ViewModelProvider(this), so faqState and its last value
     * outlive a recreated view.
     */
    private val viewModel:FaqViewModel by lazy {
        ViewModelProvider(this).get(FaqViewModel::class.java)
    }
    companion object {
        /**
         * Passed to faqService as its index argument.
         */
        private const val DEFAULT_INDEX: Int=0
        /**
         * When show is true, the web view container is visible and the no-data image hidden, and
         * false does the reverse. msg is always written, so success passes "" to clear the old
         * text. Needs a live view, because requireView throws otherwise.
         */
        fun showMessage(fragment: TermsAndConditionsFragment, show: Boolean, msg: String?) {
            // A null msg leaves the error text empty.
            fragment.requireView().txtError.text = msg
            if (show) {
                fragment.requireView().imgNoDataFound.visibility=View.GONE
                fragment.requireView().webviewContainer.visibility=View.VISIBLE
            } else {
                fragment.requireView().imgNoDataFound.visibility=View.VISIBLE
                fragment.requireView().webviewContainer.visibility=View.GONE
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView=inflater.inflate(R.layout.fragment_menu_terms, parent, false)
        return rootView
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers at most one observer. It is bound to viewLifecycleOwner, so it is detached
        // when the view is destroyed.
        if(!viewModel.faqState.hasObservers()) {
            viewModel.faqState.observe(viewLifecycleOwner, object : Observer<ApiResponse> {
                override fun onChanged(response: ApiResponse?) {
                    when (response?.status) {
                        ResponseStatus.SUCCESS -> {
                            // Each success builds a new WebView and clears the container first, so
                            // repeated results never stack views.
                            var wv = context?.let { WebView(it) }
                            requireView().webviewContainer.removeAllViews()
                            requireView().webviewContainer.addView(wv)
                            // The HTML comes from the "vDesc" string of the response data. A
                            // missing field throws here.
                            wv?.loadDataWithBaseURL(
                                null,
                                response!!.data!!.asJsonObject.get("vDesc").asString,
                                "text/html",
                                "UTF-8",
                                null
                            )
                            showMessage(this@TermsAndConditionsFragment, true, "")
                        }
                        ResponseStatus.ERROR -> {
                            // The server message may be null, which gives an empty error text.
                            showMessage(this@TermsAndConditionsFragment, false, response?.message)
                        }
                        // LOADING leaves the current views unchanged.
                        ResponseStatus.LOADING -> {}
                        // Session expiry logs out instead of drawing anything.
                        ResponseStatus.SESSION_EXPIRED -> logout()
                        ResponseStatus.NO_INTERNET ->
                            showMessage(this@TermsAndConditionsFragment, false, getString(R.string.no_internet))
                        else -> showMessage(
                            this@TermsAndConditionsFragment,
                            false,
                            "INTERNAL_SERVER_ERROR"
                        )
                    }
                }
            })
        }
        // Posting delays the request to a later main-loop pass instead of sending it inside
        // onViewCreated.
        Handler().post(object : Runnable {
            override fun run() {
                faqService(DEFAULT_INDEX)
            }
        })
    }
    /**
     * Fetches the terms. The result reaches faqState through FaqStateCallback and is drawn by the
     * observer above.
     */
    fun faqService(i: Int) {
        val model = viewModel
        // ApiClient.service must already be set, or the !! throws.
        val apiCall: Call<ServerResponse> = ApiClient.service!!.getTerms()
        // Publish the loading state before the request is sent
        model.faqState.value = ApiResponse().setLoading()
        // enqueue returns at once. The response arrives later through the callback chain, after
        // LOADING has already been published.
        apiCall.enqueue(ApiResponseCallback(FaqStateCallback(model)))
    }
}
