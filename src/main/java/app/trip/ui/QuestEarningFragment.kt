/*
 * Shows a driver's quests in one RecyclerView that switches between Earned and Upcoming tabs. Data
 * comes from EarningsViewModel.earningsState. Loading clears both lists and starts the swipe
 * spinner. Success parses the currency symbol, the conversion rate and both arrays from the JSON,
 * and every outcome ends in updateQuestList. updateQuestList chooses a list by the selected tab,
 * toggles between that list and a no-data panel, and builds a fresh adapter. txtError keeps the
 * last status text so that tab clicks can re-render with it. Tapping an earned quest opens its
 * detail screen.
 */
package app.trip.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.driver.callbacks.BaseAppFragment
import app.network.api.ResponseStatus
import app.ui.adapter.QuestEarnedAdapter
import app.ui.adapter.QuestUpcomingAdapter
import app.ui.feedback.FragmentNavigator
import app.viewmodel.EarningsViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.QuestEarnedModel
import com.app.pickapp.driver.models.QuestUpcomingModel
import com.google.gson.Gson

class QuestEarningFragment : BaseAppFragment(), QuestEarnedAdapter.QuestEarnedSelectionListener,
    QuestUpcomingAdapter.QuestItemClickCallback {

    /**
     * Both lists are cleared and refilled in place and are never reassigned.
     */
    private val upcomingQuests = ArrayList<QuestUpcomingModel>()
    private val earnedQuests = ArrayList<QuestEarnedModel>()
    /**
     * Both stay empty until the first successful load, so the adapter built in onViewCreated gets
     * empty strings.
     */
    private var currency = ""
    private var conversionRate = ""

    /**
     * Scoped to this fragment, so the same view model and its LiveData outlive a recreated view.
     */
    val earningViewModel: EarningsViewModel by lazy {
        ViewModelProvider(this).get(EarningsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_menu_quest_earning, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val earningsQuestAdapter = QuestEarnedAdapter(earnedQuests, this, currency, conversionRate)
        requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).adapter = earningsQuestAdapter

        // An observer is added only when earningsState has none, so a second observer is never
        // registered on top of a live one.
        if (!earningViewModel.earningsState.hasObservers()) {
            earningViewModel.earningsState.observe(viewLifecycleOwner) { apiState ->
                when (apiState?.status) {
                    ResponseStatus.LOADING -> {
                        upcomingQuests.clear()
                        earnedQuests.clear()
                        // The list may hold a newer adapter than the first one, so the attached one
                        // is told.
                        requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).adapter?.notifyDataSetChanged()
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = true
                    }
                    ResponseStatus.SUCCESS -> {
                        // data!! throws if a success arrives without a body. A missing vSymbol or
                        // dConversionRate key fails as well, because asString is called on the
                        // null that Gson returns for an absent key.
                        val data = apiState.data!!
                        currency = data.asJsonObject["vSymbol"].asString
                        conversionRate = data.asJsonObject["dConversionRate"].asString
                        upcomingQuests.clear()
                        upcomingQuests.addAll(Gson().fromJson(data.asJsonObject.getAsJsonArray("Upcoming"), UpcomingQuestListType().type))
                        earnedQuests.clear()
                        earnedQuests.addAll(Gson().fromJson(data.asJsonObject.getAsJsonArray("Earned"), EarnedQuestListType().type))
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = false
                        // The noData text is passed so that a tab left empty after a successful
                        // load has that message in txtError.
                        updateQuestList(getString(R.string.noData))
                    }
                    ResponseStatus.ERROR -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = false
                        // If LOADING came first, both lists are already empty here, so the
                        // selected tab shows the no-data panel with the server message.
                        updateQuestList(apiState.message)
                    }
                    ResponseStatus.SESSION_EXPIRED -> {
                        // The swipe spinner is not turned off on this path.
                        dismissProgressDialog()
                        logout()
                    }
                    ResponseStatus.NO_INTERNET -> {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).isRefreshing = false
                        updateQuestList(getString(R.string.no_internet))
                    }
                    // A null response or status leaves the screen unchanged.
                    null -> {}
                }
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshQuestEarned).setOnRefreshListener {
            earningViewModel.loadQuestList()
        }

        // Loads once each time the view is created; pull-to-refresh repeats the same call.
        earningViewModel.loadQuestList()

        requireView().findViewById<TextView>(R.id.tabEarned).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tabUpcoming).isSelected = false
            requireView().findViewById<TextView>(R.id.tabEarned).isSelected = true
            // Re-rendering with the current text of txtError keeps the last status message when
            // switching tabs.
            updateQuestList(requireView().findViewById<TextView>(R.id.txtError).text.toString())
        }

        requireView().findViewById<TextView>(R.id.tabUpcoming).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tabUpcoming).isSelected = true
            requireView().findViewById<TextView>(R.id.tabEarned).isSelected = false
            updateQuestList(requireView().findViewById<TextView>(R.id.txtError).text.toString())
        }

        // Only the String "0" under KEY_QUEST_TYPE opens Upcoming. Any other value, an Int 0
        // included, or no arguments at all opens Earned. performClick runs the tab listener, so
        // the tab selection and the first render happen here, before any load result arrives.
        if (arguments != null && requireArguments().containsKey("KEY_QUEST_TYPE")
            && requireArguments()["KEY_QUEST_TYPE"] == "0") {
            requireView().findViewById<TextView>(R.id.tabUpcoming).performClick()
        } else {
            requireView().findViewById<TextView>(R.id.tabEarned).performClick()
        }
    }

    /**
     * Always rewrites txtError first. It then shows either the no-data panel, for an empty list,
     * or the list with a new adapter. When tabEarned is not selected, the Upcoming branch runs,
     * even if neither tab is selected.
     */
    private fun updateQuestList(errorMessage: String) {
        requireView().findViewById<TextView>(R.id.txtError).text = errorMessage
        if (requireView().findViewById<TextView>(R.id.tabEarned).isSelected) {
            if (earnedQuests.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).visibility = View.VISIBLE
                // A new adapter on each render picks up the current currency and conversionRate,
                // which change only after a successful load.
                requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).adapter = QuestEarnedAdapter(earnedQuests, this, currency, conversionRate)
            }
        } else {
            if (upcomingQuests.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).visibility = View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvQuestEarnedList).adapter = QuestUpcomingAdapter(upcomingQuests, this, currency, conversionRate)
            }
        }
    }

    /**
     * Opens QuestEarnedDetailFragment in fragment_container, passing the model plus the currency
     * symbol and conversion rate from the latest load.
     */
    override fun onQuestEarnedSelected(questEarnedModel: QuestEarnedModel) {
        FragmentNavigator.replaceFragment(requireActivity(),
            QuestEarnedDetailFragment().apply {
                arguments = Bundle().also {
                    it.putSerializable("KEY_QUEST_MODEL", questEarnedModel)
                    it.putString("currency", currency)
                    it.putString("conversion", conversionRate)
                }
            }, R.id.fragment_container, true)
    }

    /**
     * Taps on upcoming quests are accepted but do nothing.
     */
    override fun onItemClick(questUpcomingModel: QuestUpcomingModel) {}

    companion object {
        const val DEFAULT_TAB = 0
    }
}
