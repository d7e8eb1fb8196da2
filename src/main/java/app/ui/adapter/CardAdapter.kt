/*
 * Lists saved payment cards. Each row shows the card number, its expiry, a default marker and a
 * brand logo, and row taps and remove-icon taps go to a CardActionListener. Binding reads only the
 * CardBean at the bound position. Each holder sets its two click listeners once, when it is
 * created, and looks up the card by its current position when tapped. That means the same cards
 * list must back both binding and the callbacks.
 */
package app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.CardBean

class CardAdapter internal constructor(
    private val context: Context,
    val cards: ArrayList<CardBean>,
    private val cardsListener: CardActionListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return cards.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val menuViewHolder = viewHolder as CardViewHolder
        val v: View = menuViewHolder.itemView
        // The number line is a localized prefix string, then one space, then vCardNumber.
        v.findViewById<TextView>(R.id.tvCardNo).text =
            "${context.getString(R.string.appenddigitCardNo)} ${cards[i].vCardNumber}"
        // placeholder_expiry_date receives the month first and the year second as format
        // arguments.
        v.findViewById<TextView>(R.id.tvCardExpiryDate).text =
            String.format(
                context.getString(R.string.placeholder_expiry_date),
                cards[i].nExpiredMonths,
                cards[i].nExpiredYear
            )
        // isDefault is a string flag: "1" selects the radio and "0" clears it, and both keep the
        // remove icon visible. Any other value leaves these two views as the recycled row last had
        // them.
        val cardDefaultStatus: String = cards[i].isDefault
        if (cardDefaultStatus == "0") {
            v.findViewById<ImageView>(R.id.imgCardradio).isSelected = false
            v.findViewById<ImageView>(R.id.imgremoveCard).visibility = View.VISIBLE
        } else if (cardDefaultStatus == "1") {
            v.findViewById<ImageView>(R.id.imgCardradio).isSelected = true
            v.findViewById<ImageView>(R.id.imgremoveCard).visibility = View.VISIBLE
        }
        // The brand is matched after lower-casing, so "VISA" and "Visa" both get the visa logo.
        // Unmatched brands hide the logo rather than keep the one from a recycled row.
        when (cards[i].vCardType.toLowerCase()) {
            "master card" -> {
                v.findViewById<ImageView>(R.id.imgCard).setImageResource(R.drawable.ic_mastercard)
                v.findViewById<ImageView>(R.id.imgCard).visibility = View.VISIBLE
            }
            "visa" -> {
                v.findViewById<ImageView>(R.id.imgCard).setImageResource(R.drawable.ic_visacard)
                v.findViewById<ImageView>(R.id.imgCard).visibility = View.VISIBLE
            }
            "american express" -> {
                v.findViewById<ImageView>(R.id.imgCard).setImageResource(R.drawable.ic_amex_card)
                v.findViewById<ImageView>(R.id.imgCard).visibility = View.VISIBLE
            }
            else -> {
                v.findViewById<ImageView>(R.id.imgCard).visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_card, null)
        return CardViewHolder(view)
    }

    inner class CardViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { cardsListener.onCardSelectClick(cards[layoutPosition]) }
            itemView.findViewById<ImageView>(R.id.imgremoveCard)
                .setOnClickListener { cardsListener.onCardRemoveClick(cards[layoutPosition]) }
        }
    }

    interface CardActionListener {
        fun onCardSelectClick(cardBean: CardBean)
        fun onCardRemoveClick(cardBean: CardBean)
    }
}
