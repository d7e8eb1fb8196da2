/*
 * Shows a chat thread in two layouts: the right-hand one for messages whose nRecordBy is "2", and
 * the left-hand one for all others. getItemViewType picks the type and onCreateViewHolder maps it
 * to a holder class. onBindViewHolder then checks the holder class to fill the matching message
 * and time views.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.feedback.DateFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.MessageModel

class MessageAdapter(private val messages: ArrayList<MessageModel>, userId: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The two view-type ids only need to differ from each other; onCreateViewHolder compares
     * against them.
     */
    private val rightType = 1
    private val leftType = 2

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only the exact string "2" selects the right layout, so null or any other value falls to
        // the left.
        return if (messages[position].nRecordBy == "2") rightType else leftType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = messages[position]
        if (holder is RightMessageViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.txtMessageRight).text = model.vMessage
            // The creation time is parsed as "yyyy-MM-dd HH:mm:ss" and shown in a 12-hour form, so
            // an hour of 14 shows as 02 with the locale's PM marker.
            val dateTime =
                DateFormatter.format(model.dCreatedDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy, hh:mm a")
            holder.itemView.findViewById<TextView>(R.id.txtMessageRightTime).text = dateTime
        } else if (holder is LeftMessageViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.txtMessageLeft).text = model.vMessage
            val dateTime =
                DateFormatter.format(model.dCreatedDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy, hh:mm a")
            holder.itemView.findViewById<TextView>(R.id.txtMessageLeftTime).text = dateTime
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            rightType -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.raw_item_message_right, null)
                RightMessageViewHolder(view)
            }
            leftType -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.raw_item_message_left, null)
                LeftMessageViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.raw_item_message_left, null)
                RightMessageViewHolder(view)
            }
        }
    }

    inner class RightMessageViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class LeftMessageViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
