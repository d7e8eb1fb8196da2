/*
 * Shows referral earnings as rows of date, referred user's name and reward amount, with no click
 * handling. The Context passed in supplies the placeholder string that wraps the amount.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.feedback.DateFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.RefferalEarningBean
import kotlinx.android.synthetic.main.raw_item_refferal_earning.view.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

class ReferralEarningAdapter(private val context: Context,val listOfRefferalEarning: ArrayList<RefferalEarningBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = listOfRefferalEarning.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val i = LayoutInflater.from(viewGroup.context).
            inflate(R.layout.raw_item_refferal_earning, null)
        return ReferralEarningViewHolder(i)
    }

    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, position: Int) {
        // The creation time, given as yyyy-MM-dd HH:mm:ss, is shown as day/month/two-digit year.
        myViewHolder.itemView.tvReferralDate.text = DateFormatter.formatDate(listOfRefferalEarning[position].dCreatedDate,
            "yyyy-MM-dd HH:mm:ss", "dd/MM/yy")
        myViewHolder.itemView.tvReferralName.text = listOfRefferalEarning[position].vUserName
        val str = listOfRefferalEarning[position].dAmount
        // Two decimal places; the raw value is shown when it does not parse
        val amount = try {
            // English symbols make the decimal separator a dot whatever the device locale; "12.5"
            // becomes "12.50" and "7" becomes "7.00".
            val symbols = DecimalFormatSymbols(Locale.ENGLISH)
            DecimalFormat("0.00", symbols).format(str.toDouble())
        } catch (e: Exception) {
            println("convertToDecimal : $e")
            str
        }
        // The resource's format specifiers receive the two-decimal amount, or the raw string when
        // parsing failed.
        myViewHolder.itemView.tvReferralReward.text = String.format(context.getString(R.string.placeholder_referral_amount), amount, Locale.ENGLISH)
    }

    /**
     * A plain holder; all view work happens in onBindViewHolder.
     */
    inner class ReferralEarningViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
