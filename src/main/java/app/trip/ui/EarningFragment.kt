/*
 * Shows a driver's earnings one Monday-to-Sunday week at a time. The week bounds are computed
 * locally and passed to EarningsViewModel.loadDriverEarnings, and a single observer on
 * earningsState renders the result. On success it fills the balance, seven day cells, the week
 * totals and a bar chart. The previous and next arrows shift the shared startDate/endDate pair by
 * seven days, and the refresh menu item resets it to the current week. currencySymbol and
 * conversionRate are set only on a successful response and are reused by showTotals, so totals
 * formatted before the first success use empty strings.
 */
package app.trip.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.CurrencyFormatter
import app.viewmodel.EarningsViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DriverEarningModel
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EarningFragment : BaseAppFragment() {
    /**
     * Replaced wholesale on every successful response. Each entry, in list order, adds to the week
     * totals and becomes one chart bar.
     */
    val earnings = ArrayList<DriverEarningModel>()

    /**
     * Taken from the last successful response and passed to CurrencyFormatter for every amount
     * shown. Empty until that first success.
     */
    private var currencySymbol: String = ""
    private var conversionRate: String = ""


    /**
     * Inclusive bounds of the displayed week. Both keep the wall-clock time of the moment they
     * were computed, not midnight. The arrow handlers derive the next pair from these values.
     */
    private var startDate = Date()
    private var endDate = Date()

    /**
     * Created lazily with the fragment as owner, so the same view model survives the view being
     * destroyed and recreated on the back stack.
     */
    private val viewModel: EarningsViewModel by lazy {
        ViewModelProvider(this)[EarningsViewModel::class.java]
    }

    /**
     * Monday-first short day names. Index i-1 labels day cell i, and the list is also the x-axis
     * label source.
     */
    private val dayNames = ArrayList<String>()

    /**
     * Always writes message into txtError, then shows either the detail layout or the no-data
     * layout and hides the other.
     */
    private fun showContentOrEmpty(message: String, hasContent: Boolean) {
        requireView().findViewById<TextView>(R.id.txtError).text = message
        if (hasContent) {
            requireView().findViewById<LinearLayout>(R.id.detailViewEarning).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.detailViewEarning).visibility = View.GONE
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment outlives its view on the back stack, so the names are refilled, not added.
        dayNames.clear()
        dayNames.addAll(
            arrayOf(
                getString(R.string.mon),
                getString(R.string.tue),
                getString(R.string.wed),
                getString(R.string.thu),
                getString(R.string.fri),
                getString(R.string.sat),
                getString(R.string.sun))
        )

        // Kept hidden until a SUCCESS response calls showContentOrEmpty with content.
        requireView().findViewById<LinearLayout>(R.id.detailViewEarning).visibility = View.GONE

        val c = Calendar.getInstance()
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. So (dayOfWeek + 5) % 7 is the number of
        // days since Monday. Monday 2 gives 0, Wednesday 4 gives 9 % 7 = 2, and Sunday 1 gives 6,
        // which moves back to the preceding Monday.
        val dayOfWeek = c[Calendar.DAY_OF_WEEK]

        // Go back to Monday of the current week; Sunday is the last day of the week
        c.add(Calendar.DAY_OF_WEEK, -((dayOfWeek + 5) % 7))
        startDate = c.time

        // Six days after Monday is the Sunday that ends the same week.
        c.add(Calendar.DAY_OF_WEEK, 6)
        endDate = c.time

        requireView().findViewById<ImageView>(R.id.btnPreviousWeek).setOnClickListener {
            val calHelper = Calendar.getInstance()
            calHelper.time = startDate

            // The day before the current Monday is the previous Sunday, and six more days back is
            // its Monday. For example, a start of Mon 8th becomes end Sun 7th and start Mon 1st.
            calHelper.add(Calendar.DAY_OF_YEAR, -1)
            endDate = calHelper.time
            calHelper.add(Calendar.DAY_OF_YEAR, -6)
            startDate = calHelper.time

            // The bounds change before the request is made. txtWeek only shows the new range once
            // a SUCCESS response is rendered.
            viewModel.loadDriverEarnings(startDate, endDate)
        }

        requireView().findViewById<ImageView>(R.id.btnNextWeek).setOnClickListener {

            val calHelper = Calendar.getInstance()
            calHelper.time = endDate

            // The day after the current Sunday is the next Monday, and six days later is the next
            // Sunday.
            calHelper.add(Calendar.DAY_OF_YEAR, 1)
            startDate = calHelper.time

            calHelper.add(Calendar.DAY_OF_YEAR, 6)
            endDate = calHelper.time

            viewModel.loadDriverEarnings(startDate, endDate)
        }

        // Registers only when nothing is observing yet, so one response is not rendered twice. The
        // observer is bound to viewLifecycleOwner, so it goes away with the view.
        if (!viewModel.earningsState.hasObservers()) {
            viewModel.earningsState.observe(viewLifecycleOwner, object : Observer<ApiResponse?> {
                override fun onChanged(response: ApiResponse?) {
                    // A null response and any status not listed fall to the empty else branch and
                    // change nothing.
                    when (response?.status) {
                        ResponseStatus.ERROR -> {
                            dismissProgressDialog()
                            showContentOrEmpty(response.message, false)
                        }

                        ResponseStatus.LOADING -> {
                            // LOADING shows the wait dialog. The other handled states dismiss it
                            // before touching the views.
                            showMessageDialog(getString(R.string.pls_wait), false)
                        }

                        ResponseStatus.SUCCESS -> {
                            dismissProgressDialog()

                            // The response data must be a JSON object with vSymbol,
                            // dConversionRate, balance and earnings entries, all read without a
                            // null check.
                            currencySymbol = response.data!!.asJsonObject["vSymbol"].asString
                            conversionRate = response.data!!.asJsonObject["dConversionRate"].asString

                            val textView = requireView().findViewById<TextView>(R.id.txtBalance)
                            textView.text = CurrencyFormatter.format(response.data!!.asJsonObject["balance"].asString.toDouble(), currencySymbol, conversionRate)
                            // A negative balance is drawn in the accent colour and anything else
                            // in grey. For example, "-12.5" is accent and "0" is grey.
                            if (response.data!!.asJsonObject["balance"].asString.toDouble() < 0) {
                                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                            } else {
                                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_text))
                            }

                            earnings.clear()

                            val gson = Gson()
                            // The earnings array is parsed with the list type supplied by
                            // DriverEarningListType, after the old entries are cleared.
                            earnings.addAll(gson.fromJson(response.data!!.asJsonObject.getAsJsonArray("earnings"), DriverEarningListType().type))

                            // Shows the week range that was requested, with both dates as dd/MM/yy
                            // in an English locale.
                            requireView().findViewById<TextView>(R.id.txtWeek).text = SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(startDate) + " - " + SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(endDate)

                            // The day cells are rebuilt from scratch on every success, so old
                            // cells and their listeners are discarded.
                            requireView().findViewById<LinearLayout>(R.id.dayListView).removeAllViews()

                            val cal = Calendar.getInstance()
                            cal.time = startDate
                            // Builds seven equal-weight cells starting at startDate. Each is
                            // tagged with its position 1..7 and shows the day of month plus
                            // dayNames[i-1].
                            for (i in 1..7) {
                                val view = LayoutInflater.from(requireContext()).inflate(R.layout.raw_item_calender_day, null)
                                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                                view.tag = i
                                view.layoutParams = layoutParams

                                view.findViewById<TextView>(R.id.txtDate).text = cal[Calendar.DAY_OF_MONTH].toString()
                                view.findViewById<TextView>(R.id.txtDay).text = dayNames[i - 1]

                                view.setOnClickListener(DayClickListener(this@EarningFragment, view, i))

                                requireView().findViewById<LinearLayout>(R.id.dayListView).addView(view)
                                // The click on the first cell runs synchronously here. This
                                // happens before the week totals below are computed and before the
                                // loop that resets every cell's selection.
                                if (i == 1 && earnings.isNotEmpty()) {
                                    view.performClick()
                                }

                                // Steps one day, so cells 1..7 show Monday through Sunday of the
                                // requested week.
                                cal.add(Calendar.DAY_OF_WEEK, 1)
                            }

                            var index = 0
                            val barModelList = ArrayList<BarEntry>()

                            var totalEarning = 0.0
                            var totalCash = 0.0
                            var totalOnline = 0.0
                            var totalTrip = 0
                            var totalMinute = 0
                            for (model in earnings) {
                                totalEarning += model.cash.toDouble() + model.online.toDouble()
                                totalCash += model.cash.toDouble()
                                totalOnline += model.online.toDouble()
                                totalTrip += model.tripcount.toInt()
                                totalMinute += model.onlinttime.toInt()

                                // A bar's x is its index in the earnings list, not its weekday,
                                // and its height is the converted day total. For example, cash
                                // "10" plus online "5" at rate "2" gives a height of 30.
                                barModelList.add(BarEntry(index.toFloat(), ((model.online.toDouble() + model.cash.toDouble()) * conversionRate.toDouble()).toFloat(), "Sun"))

                                index += 1
                            }

                            requireView().findViewById<TextView>(R.id.txtTotalWeeklyEarning).text = CurrencyFormatter.format(totalEarning, currencySymbol, conversionRate)
                            requireView().findViewById<TextView>(R.id.txtTotalEarnings).text = CurrencyFormatter.format(totalEarning, currencySymbol, conversionRate)
                            requireView().findViewById<TextView>(R.id.txtCash).text = CurrencyFormatter.format(totalCash, currencySymbol, conversionRate)
                            requireView().findViewById<TextView>(R.id.txtOnline).text = CurrencyFormatter.format(totalOnline, currencySymbol, conversionRate)
                            // Avoids division by zero. With trips, earnings of 90 over 3 trips
                            // gives an average of 30.
                            if (totalTrip == 0) {
                                requireView().findViewById<TextView>(R.id.txtAvgTripCost).text = CurrencyFormatter.format(0.0, currencySymbol, conversionRate)
                            } else {
                                requireView().findViewById<TextView>(R.id.txtAvgTripCost).text = CurrencyFormatter.format((totalEarning / totalTrip), currencySymbol, conversionRate)
                            }
                            requireView().findViewById<TextView>(R.id.txtTotalTrips).text = totalTrip.toString()
                            // The minutes are split into hours and remainder, so 135 shows as "2
                            // hr 15 min".
                            requireView().findViewById<TextView>(R.id.txtTotalConnectedTime).text = "" + (totalMinute / 60) + " hr " + (totalMinute % 60) + " min"

                            // Clears the selected state and date highlight on every newly built
                            // cell.
                            val iterator = requireView().findViewById<LinearLayout>(R.id.dayListView).children.iterator()
                            while (iterator.hasNext()) {
                                val view = iterator.next()
                                view.isSelected = false
                                (view.findViewById(R.id.txtDate) as TextView).background = null
                            }

                            // With no earnings the chart is emptied and the totals are rewritten
                            // from an all-zero model through showTotals.
                            if (earnings.isEmpty()) {
                                val chart = requireView().findViewById<BarChart>(R.id.chart)
                                chart.clear()
                                chart.invalidate()
                                requireView().findViewById<BarChart>(R.id.chart).notifyDataSetChanged()
                                showTotals(DriverEarningModel("", "0", "0", "0", "0", "0"))
                            } else {
                                val chart = requireView().findViewById<BarChart>(R.id.chart)
                                chart.clear()
                                chart.invalidate()
                                requireView().findViewById<BarChart>(R.id.chart).notifyDataSetChanged()

                                // A single dataset in the accent colour with value labels hidden.
                                // A width of 0.9 leaves a small gap between bars placed one unit
                                // apart.
                                val set = BarDataSet(barModelList, "")
                                val color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
                                set.color = color
                                set.setDrawValues(false)

                                val dataSets = ArrayList<BarDataSet>()
                                dataSets.add(set)

                                val barData = BarData(dataSets)
                                barData.valueTextSize = 10f
                                barData.barWidth = 0.9f

                                requireView().findViewById<BarChart>(R.id.chart).data = barData
                            }

                            // Content is shown even when the week has no earnings. The empty case
                            // relies on the chart's no-data text and the zero totals.
                            showContentOrEmpty(response.message, true)
                        }

                        ResponseStatus.NO_INTERNET -> {
                            dismissProgressDialog()
                            showContentOrEmpty(getString(R.string.no_internet), false)
                        }

                        else -> {}
                    }
                }

            })
        }

        // Runs after the observer is registered, so the LOADING and result states for the initial
        // week reach it.
        viewModel.loadDriverEarnings(startDate, endDate)

        // The chart is display-only: touch and zoom are off, and there is no description, legend
        // or right axis.
        with(requireView().findViewById<BarChart>(R.id.chart)) {
            setTouchEnabled(false)
            setPinchZoom(false)
            setDoubleTapToZoomEnabled(false)
            setDrawBarShadow(false)
            setDrawValueAboveBar(false)
            setDrawGridBackground(false)
            description.isEnabled = false
            legend.isEnabled = false

            axisRight.isEnabled = false

            setNoDataText(getString(R.string.noData))

            //Y-Axis
            axisLeft.apply {
                setDrawGridLines(true)
                // The left axis starts at zero with whole-number steps.
                axisMinimum = 0f
                granularity = 1f
                isGranularityEnabled = true
            }

            //X-Axis
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                granularity = 1f
                isGranularityEnabled = true
                labelCount = 7
                // Labels come from dayNames by bar index. The label count is then recomputed as
                // the list size clamped to 2..25, which gives 7 for the seven names.
                valueFormatter = IndexAxisValueFormatter(dayNames)
                val count = if (dayNames.size > 25) 25 else dayNames.size

                labelCount = if (count >= 2) count else 2
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu_earning, container, false)
    }

    /**
     * Writes one model's totals into the shared summary views using the stored currency values.
     * tripcount is shown as its raw string, and onlinttime is read as minutes.
     */
    fun showTotals(model: DriverEarningModel) {
        requireView().findViewById<TextView>(R.id.txtTotalEarnings).text = CurrencyFormatter.format(model.cash.toDouble() + model.online.toDouble(), currencySymbol, conversionRate)
        requireView().findViewById<TextView>(R.id.txtCash).text = CurrencyFormatter.format(model.cash.toDouble(), currencySymbol, conversionRate)
        requireView().findViewById<TextView>(R.id.txtOnline).text = CurrencyFormatter.format(model.online.toDouble(), currencySymbol, conversionRate)
        // A zero trip count shows an average of 0 instead of dividing.
        if (model.tripcount.toDouble() == 0.0) {
            requireView().findViewById<TextView>(R.id.txtAvgTripCost).text = CurrencyFormatter.format(0.0, currencySymbol, conversionRate)
        } else {
            requireView().findViewById<TextView>(R.id.txtAvgTripCost).text = CurrencyFormatter.format((model.cash.toDouble() + model.online.toDouble()) / model.tripcount.toDouble(), currencySymbol, conversionRate)
        }
        requireView().findViewById<TextView>(R.id.txtTotalTrips).text = model.tripcount
        requireView().findViewById<TextView>(R.id.txtTotalConnectedTime).text = "" + (model.onlinttime.toInt() / 60) + " hr " + (model.onlinttime.toInt() % 60) + " min"
    }

    /////////////////// MENU ////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment does not receive the options menu callbacks below.
        this.setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_refresh, menu)
    }

    /**
     * Refresh goes back to the current week with the same Monday arithmetic as onViewCreated.
     * Setting firstDayOfWeek does not change the DAY_OF_WEEK value it reads.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuRefresh) {
            val c = Calendar.getInstance()
            c.firstDayOfWeek = Calendar.SUNDAY
            val dayOfWeek = c[Calendar.DAY_OF_WEEK]
            // Go back to Monday of the current week; Sunday is the last day of the week
            c.add(Calendar.DAY_OF_WEEK, -((dayOfWeek + 5) % 7))
            startDate = c.time
            c.add(Calendar.DAY_OF_WEEK, 6)
            endDate = c.time
            viewModel.loadDriverEarnings(startDate, endDate)


        }
        // Returning false leaves the menu event unconsumed, including after a refresh.
        return false
    }

}
