/*
 * Fetches an HTML about text from the server and shows it in a WebView built at run time, or an
 * error panel when the fetch fails. onViewCreated first attaches one observer to the view model's
 * faqState and then posts a task that publishes a loading state and enqueues the request. The
 * request's callback feeds the same LiveData, so every outcome returns through the observer.
 * updateErrorView switches the screen between the web view container and the error panel.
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.viewmodel.FaqStateCallback
import app.viewmodel.FaqViewModel
import com.app.pickapp.driver.R

class AboutUsFragment : BaseAppFragment() {
    companion object {
        const val DEFAULT_ID = 0
    }

    /**
     * Created lazily on first access and scoped to this fragment, so the same view model and its
     * faqState are kept when the view is rebuilt.
     */
    private val viewModel by lazy { ViewModelProvider(this)[FaqViewModel::class.java] }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_menu_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registers only when faqState has no observer at all, so a view rebuilt while an older
        // observer is still attached does not get a second one that would render each result
        // twice.
        if (!viewModel.faqState.hasObservers()) {
            viewModel.faqState.observe(viewLifecycleOwner, object : Observer<ApiResponse?> {
                override fun onChanged(value: ApiResponse?) {
                    // A null value gives a null status, which falls to the else branch and shows
                    // the error panel with a fixed text.
                    when (value?.status) {
                        ResponseStatus.SUCCESS -> {
                            // A new WebView is built for each successful result from the current
                            // context; when the fragment is detached no view is created.
                            var webView: WebView? = null
                            if (context != null) {

                                webView = WebView(context!!)
                            }

                            // The container is emptied first, so repeated successes replace the
                            // earlier web view instead of stacking them.
                            requireView().findViewById<RelativeLayout>(R.id.webviewContainer)
                                .removeAllViews()
                            requireView().findViewById<RelativeLayout>(R.id.webviewContainer)
                                .addView(webView)

                            if (webView != null) {
                                // The payload must be a JSON object whose vDesc member is a string
                                // of HTML; the !! throws if data is null.
                                val data =
                                    value.data!!.asJsonObject["vDesc"]

                                // With no base URL and no history URL, the HTML is rendered as an
                                // inline page decoded as UTF-8.
                                webView.loadDataWithBaseURL(
                                    null,
                                    data.asString,
                                    "text/html",
                                    "UTF-8",
                                    null
                                )
                            }
                            // isDisplay set to true hides the error panel and shows the container,
                            // and the empty message clears any earlier error text.
                            updateErrorView(true, "")
                        }

                        ResponseStatus.ERROR -> updateErrorView(false, value.message)

                        ResponseStatus.NO_INTERNET -> updateErrorView(false, getString(R.string.no_internet))

                        // Loading changes nothing on screen; the last content or error stays
                        // visible until a final status arrives.
                        ResponseStatus.LOADING -> {}

                        ResponseStatus.SESSION_EXPIRED -> logout()
                        else -> updateErrorView(
                            false,
                            "INTERNAL_SERVER_ERROR"
                        )
                    }
                }
            })
        }

        // A Handler built without a Looper binds to the calling thread's looper, so the request
        // starts after onViewCreated returns.
        Handler().post {
            val faqViewModel = viewModel
            // The !! throws if the shared API service has not been set up yet.
            val aboutUs = ApiClient.service!!.getAboutUs()
            // Publish a loading state before the request is queued
            val loadingResponse = ApiResponse()
            loadingResponse.setLoading()
            faqViewModel.faqState.value = loadingResponse
            // FaqStateCallback receives the view model, so the result is published to the same
            // faqState observed above.
            aboutUs.enqueue(ApiResponseCallback(FaqStateCallback(faqViewModel)))
        }
    }


    /**
     * isDisplay true shows the web view container and hides the error panel; false does the
     * reverse. The message is written to txtError in both cases.
     */
    private fun updateErrorView(isDisplay: Boolean, message: String) {
        requireView().findViewById<TextView>(R.id.txtError).text = message
        if (isDisplay) {
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.webviewContainer).visibility =
                View.VISIBLE

        } else {
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.webviewContainer).visibility =
                View.GONE
        }
    }

}
