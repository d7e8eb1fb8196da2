/*
 * Lists users who entered a referral code, showing when they did it, whether they are a driver or
 * a rider, and their name. Each row reads the same dCreatedDate twice and the user type three
 * times, so all of a row's output follows from those two fields and the two names.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.feedback.DateFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.ReferredUserModel
import kotlinx.android.synthetic.main.raw_item_referred_user.view.*
import java.util.ArrayList

class ReferredUserAdapter(private val listOfReferredUsers: ArrayList<ReferredUserModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Output patterns for the two halves of the date line, which onBindViewHolder joins with " at
     * "; hh:mm a gives a 12-hour clock with an AM/PM marker.
     */
    private val dateFormat = "E, MMM dd"
    private val timeFormat = "hh:mm a"

    override fun getItemCount(): Int = listOfReferredUsers.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val i = LayoutInflater.from(viewGroup.context).
            inflate(R.layout.raw_item_referred_user, null)
        return ReferredUserViewHolder(i)
    }

    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, position: Int) {
        myViewHolder.itemView.txtDate.text = DateFormatter.formatDate(listOfReferredUsers[position].dCreatedDate,
            "yyyy-MM-dd HH:mm:ss", dateFormat) +
                " at " + DateFormatter.formatDate(listOfReferredUsers[position].dCreatedDate,
            "yyyy-MM-dd HH:mm:ss", timeFormat)
        // Only the string "1" counts as a driver; any other value is labelled rider.
        myViewHolder.itemView.txtUserType.text = if (listOfReferredUsers[position].nReferralCodeEnteredUserType == "1")
          myViewHolder.itemView.context.getString(R.string.driver) else myViewHolder.itemView.context.getString(R.string.rider)
        myViewHolder.itemView.txtUserType.setTextColor(ContextCompat.getColor(myViewHolder.itemView.context,
            if (listOfReferredUsers[position].nReferralCodeEnteredUserType == "1")
                R.color.navigate_text_color_blue else R.color.colorAccent))
        // This check must match the two above, or a row could show a driver label with a rider's
        // name.
        myViewHolder.itemView.txtUserName.text =  if (listOfReferredUsers[position].nReferralCodeEnteredUserType == "1")
            listOfReferredUsers[position].DriverName else listOfReferredUsers[position].RiderName
    }

    inner class ReferredUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
