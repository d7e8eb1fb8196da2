/*
 * Fetches the privacy policy through FaqViewModel's faqState LiveData. onViewCreated registers an
 * observer and then posts a task that publishes LOADING and enqueues the request with a
 * FaqStateCallback built from the view model. The observer turns each status into either a new
 * WebView holding the returned HTML or the error panel with a message, and it logs out when the
 * session has expired. Because the view model is scoped to the fragment, faqState keeps its last
 * value when the view is recreated.
 */
package app.trip.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.viewmodel.FaqStateCallback
import app.viewmodel.FaqViewModel
import com.app.pickapp.driver.R

/**
 * Loads the privacy policy HTML from the server and shows it in a WebView, or shows an error panel
 * instead.
 */
class PrivacyPolicyFragment : BaseAppFragment() {


    /**
     * ViewModelProvider(this) scopes the view model to the fragment, not to its view, so one
     * instance serves every view this fragment inflates.
     */
    private val viewModel: FaqViewModel by lazy {
        ViewModelProvider(this).get(FaqViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This layout has to provide txtError, imgNoDataFound and webviewContainer, which the code
        // below looks up by id.
        return inflater.inflate(R.layout.fragment_menu_terms, container, false)
    }

    /**
     * The error text is always overwritten, and is set to an empty string when content is shown.
     * Exactly one of the two panels is visible afterwards.
     */
    private fun showErrorOrContent(showContent: Boolean, errorMessage: String) {
        requireView().findViewById<TextView>(R.id.txtError).text = errorMessage

        if (showContent) {
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.webviewContainer).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.webviewContainer).visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registration is skipped while faqState already has an observer, so onViewCreated never
        // adds a second one to the same LiveData.
        if (!viewModel.faqState.hasObservers()) {
            viewModel.faqState.observe(viewLifecycleOwner) {
                // A null value is treated as a server error, not as an empty state.
                if (it == null) {
                    showErrorOrContent(false, "INTERNAL_SERVER_ERROR")
                    return@observe
                }
                when (it.status) {
                    // Loading leaves the current panels as they are.
                    ResponseStatus.LOADING -> {
                    }

                    ResponseStatus.SUCCESS -> {
                        // A new WebView is made for each success. The container is emptied first,
                        // so only one WebView stays attached.
                        val wv = context?.let { WebView(it) }
                        val container = requireView().findViewById<RelativeLayout>(R.id.webviewContainer)
                        container.removeAllViews()
                        container.addView(wv)

                        wv?.apply {

                            // The HTML comes from the "vDesc" field of the response data. If data
                            // is null, the !! throws.
                            loadDataWithBaseURL(
                                null,
                                it.data!!.asJsonObject.get("vDesc").asString,
                                "text/html",
                                "UTF-8",
                                null
                            )
                        }
                        // This runs after the HTML load has been started, so the content panel is
                        // shown and the empty string clears any earlier error text.
                        showErrorOrContent(true, "")
                    }

                    ResponseStatus.ERROR -> {
                        // The server's message is shown in txtError as it is.
                        showErrorOrContent(false, it.message)
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        // An expired session changes no panel on this screen; the rest is left to
                        // logout().
                        logout()
                    }

                    ResponseStatus.NO_INTERNET -> {
                        showErrorOrContent(false, getString(R.string.no_internet))
                    }

                    // A response without a status gets the same message as a null response.
                    null -> showErrorOrContent(false, "INTERNAL_SERVER_ERROR")
                }
            }
        }

        // Posting delays the request until onViewCreated has returned. The loading state is still
        // set before the call is queued.
        Handler().post {
            // The call is built before LOADING is published. ApiClient.service must already be
            // set, because the !! throws otherwise.
            val call = ApiClient.service!!.getPrivacyPolicy()
            viewModel.faqState.value = ApiResponse().apply { setLoading() }
            // FaqStateCallback is given the view model, so the result reaches this screen through
            // the faqState observer above and not through a return value.
            call.enqueue(ApiResponseCallback(FaqStateCallback(viewModel)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This runs after super.onDestroyView, once the view has been torn down.
        clearViewCache()
    }
}
