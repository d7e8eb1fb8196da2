/*
 * Shows a list of cancel reasons as rows with a radio button and a label, and reports the tapped
 * row's model to a ReasonClickListener. The radio state is copied from each model's isSelected
 * when the row is bound. The adapter never changes that flag itself, so a new choice appears only
 * after the caller updates the models and the rows are bound again.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.CancelReasonModel

class CancelReasonAdapter(
    private val reasons: ArrayList<CancelReasonModel>,
    private val listener: ReasonClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return reasons.size
    }

    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, i: Int) {
        myViewHolder.itemView.findViewById<RadioButton>(R.id.radioButton).isChecked = reasons[i].isSelected
        myViewHolder.itemView.findViewById<TextView>(R.id.radioText).text = reasons[i].vReason
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_item_with_radio_btn, null);
        return ReasonViewHolder(view)
    }

    inner class ReasonViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // layoutPosition is read at tap time, so the reason passed on is the one the row
                // shows now.
                listener.onReasonSelected(reasons[layoutPosition])
            }
        }
    }

    interface ReasonClickListener {
        fun onReasonSelected(cardBean: CancelReasonModel)
    }
}
