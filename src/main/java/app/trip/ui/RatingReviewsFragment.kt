/*
 * Lists reviews from ReviewViewModel's reviewsState LiveData. onViewCreated attaches a
 * ReviewAdapter over the reviews list, registers a single observer and calls loadReviews both
 * right away and on pull-to-refresh. The observer maps each status onto the list contents, the
 * refresh spinner, and the choice between the list and the no-data panel through updateListState.
 * LOADING empties the list first, so every later outcome starts from zero rows.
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
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.adapter.ReviewAdapter
import app.viewmodel.ReviewViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.ReviewModel
import com.google.gson.Gson

class RatingReviewsFragment : BaseAppFragment() {

    /**
     * The adapter keeps this same list instance, so it is only cleared and refilled and never
     * reassigned.
     */
    private val reviews = ArrayList<ReviewModel>()
    /**
     * The view model is scoped to the fragment, so reviewsState keeps its last value across view
     * recreation, and loadReviews is called again for each new view.
     */
    val viewModel: ReviewViewModel by lazy {
        ViewModelProvider(this).get(ReviewViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A new adapter is made for each view, but it wraps the same reviews list, so rows kept
        // from an earlier view show until the next LOADING clears them.
        val adapter = ReviewAdapter(reviews)
        requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).adapter = adapter

        // Observe reviews
        if (!viewModel.reviewsState.hasObservers()) {
            // Registration is skipped while reviewsState already has an observer, so only one
            // observer is attached to it.
            viewModel.reviewsState.observe(viewLifecycleOwner, object : Observer<ApiResponse> {
                override fun onChanged(response: ApiResponse?) {
                    // A null response has no status and falls through to the else branch.
                    when (response?.status) {
                        ResponseStatus.LOADING -> {
                            // Clearing at LOADING means a later ERROR or NO_INTERNET finds an
                            // empty list and shows the no-data view.
                            reviews.clear()
                            adapter.notifyDataSetChanged()
                            // The spinner is also switched on here, so the load started from
                            // onViewCreated shows it just as a manual pull does.
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = true
                        }
                        ResponseStatus.SUCCESS -> {
                            reviews.clear()
                            // response.data is parsed as a list of ReviewModel using
                            // ReviewListToken's type. An empty JSON array gives no rows, so
                            // updateListState then shows the no-data panel with blank text.
                            val reviewList = Gson().fromJson<List<ReviewModel>>(response.data, ReviewListToken().type)
                            reviews.addAll(reviewList)
                            adapter.notifyDataSetChanged()
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = false
                            // An empty string here clears any error text left from an earlier
                            // failure.
                            updateListState(reviews.isNotEmpty(), "")
                        }
                        ResponseStatus.ERROR -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = false
                            // Rows from an earlier success stay visible only if no LOADING came in
                            // between.
                            updateListState(reviews.isNotEmpty(), response.message)
                        }
                        ResponseStatus.NO_INTERNET -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = false
                            updateListState(reviews.isNotEmpty(), getString(R.string.no_internet))
                        }
                        ResponseStatus.SESSION_EXPIRED -> {
                            // The refresh indicator is not reset here because the session ends.
                            dismissProgressDialog()
                            logout()
                        }
                        else -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = false
                            // This branch covers a null response and any status not listed above,
                            // and it reports them as a server error.
                            updateListState(reviews.isNotEmpty(), "INTERNAL_SERVER_ERROR")
                        }
                    }
                }
            })
        }

        // Pull to refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).setOnRefreshListener { viewModel.loadReviews() }

        // Load reviews
        viewModel.loadReviews()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout supplies rvQuestEarnedList, swipeRefreshQuestEarned, txtError and
        // imgNoDataFound.
        return inflater.inflate(R.layout.fragment_menu_review_list, container, false)
    }

    /**
     * The message is always written, even when the list is shown. hasData decides whether the list
     * or the no-data layout is visible.
     */
    private fun updateListState(hasData: Boolean, message: String) {
        requireView().findViewById<TextView>(R.id.txtError).text = message
        // For example, an ERROR after a 5-row success with no LOADING in between keeps the 5 rows
        // visible and still writes the message.
        if (hasData) {
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).visibility = View.GONE
        }
    }
}
