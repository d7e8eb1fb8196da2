/*
 * Shows upcoming quests in a RecyclerView, one row per list entry, and reports row taps to the
 * supplied callback. Each bind fills the row's date range, ride count and cap amount. The cap
 * amount is converted to Double, so a non-numeric value throws during binding, and is then
 * formatted with the adapter's symbol and conversion rate.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.DateFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.QuestUpcomingModel
import kotlinx.android.synthetic.main.raw_item_upcoming_quest.view.*

class QuestUpcomingAdapter(
    val listOfQuest :ArrayList<QuestUpcomingModel>,
    private val clickListener:QuestItemClickCallback,
    val vSymbol:String,
    val dConversionRate:String
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return listOfQuest.size

    }

    // Dates are reparsed from "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy".
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.run {
            //dFromDate
            val item = listOfQuest[position]
            txtFromDate.text = DateFormatter.formatDate(item.dFromDate, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
            //dEndDate
            txtToDate.text = DateFormatter.formatDate(item.dEndDate, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
            //nTotalRide
            txtTotalRide.text = item.nTotalRide
            ///dCapAmount
            txtQuestAmount.text = "${CurrencyFormatter.format(item.dCapAmount.toDouble(),vSymbol,dConversionRate)}"

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Inflating with a null root drops the row layout's own layout_width and layout_height, so
        // the layout manager's default row size applies instead.
        return UpcomingQuestViewHolder(inflater.inflate(R.layout.raw_item_upcoming_quest, null))
    }

    // Receives the quest whose row was tapped.
    interface QuestItemClickCallback {
        fun onItemClick(item: QuestUpcomingModel)

    }

    inner class UpcomingQuestViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        init {
            itemView.run {
                setOnClickListener {
                    // The layout position is read at click time rather than captured at bind, so a
                    // row that has moved since binding still maps to the quest now shown in it.
                    val item = listOfQuest[layoutPosition]
                    clickListener.onItemClick(item)
                }
            }

        }


    }

}
