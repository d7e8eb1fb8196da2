/*
 * Lists earned quest rewards. Each row shows a reformatted creation date and the cap amount, which
 * is passed through CurrencyFormatter with the symbol and conversion rate given to the
 * constructor. Taps go through a nested listener that looks up the quest at the holder's current
 * layout position and hands it to QuestEarnedSelectionListener.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.DateFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.QuestEarnedModel
import kotlinx.android.synthetic.main.raw_item_quest_earned.view.*
import java.util.ArrayList

class QuestEarnedAdapter(private val listOfQuest: ArrayList<QuestEarnedModel>,
                         private val questEarnedItemClickListener: QuestEarnedSelectionListener,private val vSymbol:String, private val dConversionRate:String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = listOfQuest.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val i = LayoutInflater.from(viewGroup.context).
            inflate(R.layout.raw_item_quest_earned, null)
        return QuestEarnedViewHolder(i)
    }

    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, position: Int) {
        // dCreatedDate is read as yyyy-MM-dd HH:mm:ss and shown as weekday, day and short month.
        myViewHolder.itemView.txtDate.text = DateFormatter.formatDate(listOfQuest[position].dCreatedDate,
            "yyyy-MM-dd HH:mm:ss", "E, dd MMM")
        if (!listOfQuest[position].dCapAmount.isBlank()) {
            myViewHolder.itemView.txtEarnedValue.text = (CurrencyFormatter.format((listOfQuest[position].dCapAmount).toDouble(),
                vSymbol,dConversionRate))
        } else {
            myViewHolder.itemView.txtEarnedValue.text = ""
        }
    }

    inner class QuestEarnedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // One listener is created per holder and keeps the adapter and holder, so no position
            // is fixed when the holder is made.
            itemView.setOnClickListener(QuestEarnedClickListener(this@QuestEarnedAdapter, this))
        }
        //=========== Click Listener ============//
        inner class QuestEarnedClickListener(private val adapter: QuestEarnedAdapter, private val holder: QuestEarnedViewHolder) : View.OnClickListener {
            override fun onClick(v: View) {
                adapter.questEarnedItemClickListener.onQuestEarnedSelected(adapter.listOfQuest[holder.layoutPosition])
            }
        }
    }

    interface QuestEarnedSelectionListener {
        fun onQuestEarnedSelected(quest: QuestEarnedModel)
    }
}
