/*
 * Handles the two card actions that CardAdapter reports for a PaymentCardFragment. Remove opens a
 * non-cancelable confirmation dialog and passes that dialog to CloseDialogClickListener or
 * RemoveCardClickListener, which act on it. Select rewrites the isDefault flag on every card in
 * the fragment's cardList and redraws the selection list.
 */
package app.trip.ui

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.CardAdapter
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.CardBean

class CardActionListener(private val fragment: PaymentCardFragment) : CardAdapter.CardActionListener {
    override fun onCardRemoveClick(cardBean: CardBean) {
        // Ask for confirmation before removing the card
        val alertView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_confirmation_without_title, null)
        val dialog = AlertDialog.Builder(fragment.requireContext()).create().apply {
            setView(alertView)
            setCancelable(false)
            show()
        }
        // ColorDrawable(0) is fully transparent, so the inflated layout's own background shows
        // instead of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        alertView.findViewById<TextView>(R.id.txtDialogMessage).text = fragment.getString(R.string.removeCardMessege)
        alertView.findViewById<TextView>(R.id.btnPositive).text = fragment.getString(R.string.delete)

        alertView.findViewById<TextView>(R.id.btnNegative).setOnClickListener(CloseDialogClickListener(dialog))
        alertView.findViewById<TextView>(R.id.btnPositive).setOnClickListener(RemoveCardClickListener(fragment, cardBean, dialog))

        dialog.show()
    }

    override fun onCardSelectClick(cardBean: CardBean) {
        // Cards whose id matches get "1" and all others "0", so the default moves to the tapped
        // card; e.g. ids 5 and 7, tapping 7, give flags "0" and "1".
        fragment.cardList.forEach { it.isDefault = if (it.id == cardBean.id) "1" else "0" }
        (fragment.requireView().findViewById<RecyclerView>(R.id.rvCardSelection).adapter as CardAdapter).notifyDataSetChanged()
    }
}
