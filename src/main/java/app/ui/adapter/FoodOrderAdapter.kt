/*
 * Lists the items of a food order. Each row shows quantity, title, note and a one-line summary of
 * the item's modifiers. The summary is built by walking three strings on the model in step:
 * pipe-separated modifier names, comma-separated quantities and optional comma-separated prices.
 * Each price is passed to CurrencyFormatter with the adapter's currency symbol and conversion
 * rate.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.feedback.CurrencyFormatter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.DeliveryDetailForFoodModel

/**
 * Adapter to display list of food items
 */
class FoodOrderAdapter(
    private val foods: ArrayList<DeliveryDetailForFoodModel.Food>,
    private val currencySymbol: String,
    private val conversionRate: String,
    callback: FoodOrderCallback? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return foods.size
    }

    /**
     * Bind data to views
     */
    override fun onBindViewHolder(myViewHolder: RecyclerView.ViewHolder, i: Int) {
        val food = foods[i]
        // The quantity gets an x prefix, so nQty 2 gives "x2".
        myViewHolder.itemView.findViewById<TextView>(R.id.txtQty).text = "x" + food.nQty
        myViewHolder.itemView.findViewById<TextView>(R.id.txtFoodName).text = food.vTitle
        myViewHolder.itemView.findViewById<TextView>(R.id.txtFoodOrderNote).text = food.vNote
        // Modifier entries are matched by position across the three splits. vModifierItemQty and,
        // when present, vModifierItemAmount need at least as many entries as vModifier has names,
        // and each amount must parse as a Double.
        val arrayModifierPrice = food.vModifier.split("|")
        val arrayModifierItemQty = food.vModifierItemQty.split(",")
        var arrayModifierItemAmount: List<String>? = null
        // A null or empty amount string leaves the list null, and then the entries are written
        // without prices.
        if (food.vModifierItemAmount?.isNotEmpty() == true) {
            arrayModifierItemAmount = food.vModifierItemAmount?.split(",")
        }
        val strB = StringBuilder("")
        // With vModifier "Cheese|Bacon", quantities "1,2" and amounts "0.5,1", the text is
        // "Cheese(p1) x 1 | Bacon (p2) x 2", where p1 and p2 are the formatted prices. Every entry
        // but the last is followed by " | ", and the last one has a space before its bracket.
        if (food.vModifier.isNotEmpty()) {
            arrayModifierPrice.forEachIndexed { index, s ->
                if (index < arrayModifierPrice.size - 1) {
                    strB.append(s)
                            .append(
                                if (arrayModifierItemAmount != null)
                                    "(${CurrencyFormatter.format(
                                        arrayModifierItemAmount[index].toDouble(),
                                        currencySymbol,
                                        conversionRate
                                    )})"
                                else ""
                            )
                            .append(" x ")
                            .append(arrayModifierItemQty[index]).append(" | ")
                } else {
                    strB.append(s)
                            .append(
                                if (arrayModifierItemAmount != null)
                                    " (".plus(
                                        CurrencyFormatter.format(
                                            arrayModifierItemAmount[index].toDouble(),
                                            currencySymbol,
                                            conversionRate
                                        )
                                    ).plus(")")
                                else ""
                            )
                            .append(" x ")
                            .append(arrayModifierItemQty[index])
                }
            }
        }

        myViewHolder.itemView.findViewById<TextView>(R.id.txtFoodModifiers).text = strB.toString()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_item_food_order, null)
        return FoodViewHolder(itemView)
    }

    /**
     * List item viewholder
     */
    inner class FoodViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Setting an empty click listener makes each row clickable but does nothing on a tap.
            itemView.setOnClickListener { }
        }
    }

    interface FoodOrderCallback {
    }
}
