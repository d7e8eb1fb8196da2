/*
 * Shows the details of one earned quest, taken from the fragment arguments. onCreateView inflates
 * the layout, and onViewCreated then reads the currency, the conversion rate and a serialized
 * QuestEarnedModel from the bundle. It reformats the model's date strings and formats the ride
 * amount, the cap amount and their sum with CurrencyFormatter. When arguments are absent, every
 * view keeps its layout defaults.
 */
package app.trip.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.driver.callbacks.BaseAppFragment
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.DateFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.QuestEarnedModel

class QuestEarnedDetailFragment : BaseAppFragment() {

    private var currency = ""
    private var conversionRate = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bundle = arguments
        if (bundle != null) {
            // The !! makes a missing "currency" or "conversion" entry throw NullPointerException,
            // so callers must supply both along with KEY_QUEST_MODEL.
            currency = bundle.getString("currency")!!
            conversionRate = bundle.getString("conversion")!!
            val model = bundle.getSerializable("KEY_QUEST_MODEL") as QuestEarnedModel
            // Dates are parsed as yyyy-MM-dd HH:mm:ss. The header uses the day-name form, while
            // the range uses dd-MM-yyyy.
            requireView().findViewById<TextView>(R.id.txtDateTime).text = DateFormatter.formatDate(model.dCreatedDate, "yyyy-MM-dd HH:mm:ss", "E, dd MMM yyyy")
            requireView().findViewById<TextView>(R.id.txtFromDate).text = DateFormatter.formatDate(model.dFromDate, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
            requireView().findViewById<TextView>(R.id.txtToDate).text = DateFormatter.formatDate(model.dEndDate, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
            requireView().findViewById<TextView>(R.id.txtTotalRides).text = model.nTotalRide
            requireView().findViewById<TextView>(R.id.txtEarning).text = CurrencyFormatter.formatAmount(model.dTotalRideAmount.toDouble(), currency, conversionRate)
            // When dCapAmount is empty, txtQuestAmount is left untouched and keeps its layout
            // text.
            if (model.dCapAmount.isNotEmpty()) requireView().findViewById<TextView>(R.id.txtQuestAmount).text = CurrencyFormatter.formatAmount(model.dCapAmount.toDouble(), currency, conversionRate)
            // An empty dCapAmount makes the total the ride amount alone. Otherwise both are added
            // first, e.g. ride 120.0 and cap 30.0 give 150.0 before formatting.
            if (model.dCapAmount.isNotEmpty()) requireView().findViewById<TextView>(R.id.txtTotalEarnings).text = CurrencyFormatter.formatAmount(model.dTotalRideAmount.toDouble() + model.dCapAmount.toDouble(), currency, conversionRate) else requireView().findViewById<TextView>(R.id.txtTotalEarnings).text = CurrencyFormatter.formatAmount(model.dTotalRideAmount.toDouble(), currency, conversionRate)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quest_earned_detail, container, false)
    }
}
