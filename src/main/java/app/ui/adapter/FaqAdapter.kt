/*
 * Shows FAQ entries as expandable rows whose answer appears or hides when the question is tapped.
 * The open state lives in each model's isOpen, which the tap handler writes and binding reads.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.FaqModel

class FaqAdapter(private val faqs: ArrayList<FaqModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return faqs.size
    }

    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, i: Int) {
        // The question's selected state and its answer are restored from isOpen on each bind,
        // since rows are recycled.
        myViewHolder.itemView.findViewById<RelativeLayout>(R.id.viewQuestion).isSelected = faqs[i].isOpen
        myViewHolder.itemView.findViewById<TextView>(R.id.txtAnswer).visibility = if (faqs[i].isOpen) View.VISIBLE else View.GONE
        // The listener is replaced on every bind and captures this bind's index i, so it updates
        // the model of the item the row shows now.
        myViewHolder.itemView.findViewById<RelativeLayout>(R.id.viewQuestion).setOnClickListener {
            val view = myViewHolder.itemView.findViewById<RelativeLayout>(R.id.viewQuestion)
            // The view's selected flag drives the toggle: a tap flips it, the answer's visibility
            // follows it, and the result is then stored into isOpen.
            view.isSelected = !view.isSelected
            if (view.isSelected) {
                myViewHolder.itemView.findViewById<TextView>(R.id.txtAnswer).visibility = View.VISIBLE
            } else {
                myViewHolder.itemView.findViewById<TextView>(R.id.txtAnswer).visibility = View.GONE
            }
            faqs[i].isOpen = view.isSelected
        }
        myViewHolder.itemView.findViewById<TextView>(R.id.txtQuestion).text = faqs[i].vQuestion
        myViewHolder.itemView.findViewById<TextView>(R.id.txtAnswer).text = faqs[i].vAnswer
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_item_faq, null);
        return FaqViewHolder(itemView)
    }

    inner class FaqViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
