/*
 * Shows a swipe-to-refresh list of FAQ entries loaded through a view model. The fragment's faqList
 * is the adapter's backing list. The observer clears it on LOADING, refills it from the JSON
 * payload on SUCCESS, and then calls notifyDataSetChanged so the RecyclerView matches.
 * showFaqState shows either the list or the no-data view, depending on whether faqList has
 * entries, and sets the error text. The observer is attached before the first loadFaq call, and
 * each later swipe calls loadFaq again.
 */
package app.trip.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.driver.callbacks.BaseAppFragment
import app.ui.adapter.FaqAdapter
import app.network.api.ResponseStatus
import app.viewmodel.FaqViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.FaqModel
import com.google.gson.Gson
import java.util.ArrayList

class FaqFragment : BaseAppFragment() {

    /**
     * Shared by reference with FaqAdapter, so it must be changed in place and followed by a notify
     * call rather than replaced with a new list.
     */
    val faqList = ArrayList<FaqModel>()

    val faqViewModel: FaqViewModel by lazy {
        ViewModelProvider(this).get(FaqViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu_faq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val faqAdapter = FaqAdapter(faqList)
        requireView().findViewById<RecyclerView>(R.id.rvFAQ).adapter = faqAdapter

        // Attaches the observer only while the LiveData has none, so a repeated onViewCreated
        // doesn't stack a second observer next to one that is still attached.
        if (!faqViewModel.faqState.hasObservers())
            faqViewModel.faqState.observe(viewLifecycleOwner, Observer {
                it?.let { status ->
                    when (status.status) {
                        ResponseStatus.LOADING -> {
                            faqList.clear()
                            faqAdapter.notifyDataSetChanged()
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFAQ).isRefreshing = true
                        }
                        ResponseStatus.SUCCESS -> {
                            faqList.clear()
                            // Parses status.data as a JSON array of FaqModel via FaqListTypeToken,
                            // which keeps the generic list type that Gson needs to build the
                            // elements.
                            faqList.addAll(Gson().fromJson(status.data, FaqListTypeToken().type))
                            faqAdapter.notifyDataSetChanged()
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFAQ).isRefreshing = false
                            showFaqState(this, faqList.isNotEmpty(), "")
                        }
                        ResponseStatus.ERROR -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFAQ).isRefreshing = false
                            // The list was cleared on LOADING, so after a failed load it is empty
                            // and the no-data view shows together with status.message.
                            showFaqState(this, faqList.isNotEmpty(), status.message)
                        }
                        ResponseStatus.NO_INTERNET -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFAQ).isRefreshing = false
                            showFaqState(this, faqList.isNotEmpty(), getString(R.string.no_internet))
                        }
                        ResponseStatus.SESSION_EXPIRED -> {
                            dismissProgressDialog()
                            logout()
                        }
                        else -> {}
                    }
                }
            })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFAQ).setOnRefreshListener {
            faqViewModel.loadFaq()
        }
        faqViewModel.loadFaq()
    }

    companion object {
        const val DEFAULT_VALUE = 0


        /**
         * Example: SUCCESS with three entries passes true and an empty message, so the list shows.
         * Zero entries passes false, so the no-data view shows instead.
         */
        fun showFaqState(fragment: FaqFragment, isVisible: Boolean, message: String) {
            fragment.requireView().findViewById<TextView>(R.id.txtError).text = message
            if (isVisible) {
                fragment.requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
                fragment.requireView().findViewById<RecyclerView>(R.id.rvFAQ).visibility = View.VISIBLE
            } else {
                fragment.requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
                fragment.requireView().findViewById<RecyclerView>(R.id.rvFAQ).visibility = View.GONE
            }
        }
    }
}
