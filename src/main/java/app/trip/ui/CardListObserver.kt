/*
 * Applies card-list responses to PaymentCardFragment. A loading state shows a wait dialog. A
 * success replaces the fragment's cardList and the adapter's copy of it, then redraws the
 * RecyclerView. Error, no-internet and expired-session states close the dialog and report to the
 * user or log out. The success, error and no-internet branches each set the add-card label from
 * whatever cardList holds at that moment.
 */
package app.trip.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.CardBean
import com.google.gson.Gson

class CardListObserver<T>(private val fragment: PaymentCardFragment) : Observer<Any> {

    override fun onChanged(t: Any?) {
        val response = t as ApiResponse?
        when (response?.status) {
            ResponseStatus.LOADING -> {
                fragment.showMessageDialog(fragment.getString(R.string.pls_wait), false)
            }

            ResponseStatus.SUCCESS -> {
                // Clearing first means the list holds only the cards of this response, so a
                // repeated success never duplicates cards.
                fragment.cardList.clear()
                val cardListModel =
                    Gson().fromJson(response!!.data, CardListType().type) as Collection<CardBean>
                fragment.cardList.addAll(cardListModel)

                // An empty list reads "add card" and any other count reads "add another card". For
                // example, three parsed cards give "add another card".
                if (fragment.cardList.isEmpty()) {
                    fragment.requireView().findViewById<TextView>(R.id.tvaddCard)
                        .setText(fragment.getString(R.string.add_card))
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.tvaddCard)
                        .setText(fragment.getString(R.string.add_another_card))
                }

                // Called only after cardList holds the new cards, so it sees the fresh list.
                PaymentCardFragment.hasDefaultCard(fragment)

                // The adapter keeps its own cards list apart from fragment.cardList, so both lists
                // are refilled on every success.
                fragment.requireView().findViewById<RecyclerView>(R.id.rvCardSelection)
                    .setAdapter(fragment.cardAdapter)
                // Replace the adapter's cards with the fresh list and redraw
                val cardAdapter = fragment.cardAdapter
                cardAdapter.cards.clear()
                cardAdapter.cards.addAll(fragment.cardList)
                cardAdapter.notifyDataSetChanged()
                fragment.dismissProgressDialog()
                PaymentCardFragment.showCardState(fragment, true, "")
            }

            ResponseStatus.ERROR -> {
                fragment.dismissProgressDialog()
                // The previous cardList is kept on error. The server's message is passed on for
                // display.
                PaymentCardFragment.showCardState(fragment, false, response!!.message)

                // Uses the cards left over from the last success, so the label stays consistent
                // with what is still shown.
                if (fragment.cardList.isEmpty()) {
                    fragment.requireView().findViewById<TextView>(R.id.tvaddCard)
                        .setText(fragment.getString(R.string.add_card))
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.tvaddCard)
                        .setText(fragment.getString(R.string.add_another_card))
                }
            }

            ResponseStatus.SESSION_EXPIRED -> {
                fragment.dismissProgressDialog()
                // The dialog is closed before logging out, so it is not left on screen.
                fragment.logout()
            }

            ResponseStatus.NO_INTERNET -> {
                fragment.dismissProgressDialog()
                // The snackbar is anchored on the lblSaveCard view rather than on the fragment's
                // root view.
                fragment.showSnackbar(
                    fragment.requireView().findViewById<TextView>(R.id.lblSaveCard),
                    fragment.getString(R.string.no_internet),
                    SnackbarHelper.MessageType.ERROR,
                )

                if (fragment.cardList.isEmpty()) {
                    fragment.requireView().findViewById<TextView>(R.id.tvaddCard)
                        .setText(fragment.getString(R.string.add_card))
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.tvaddCard)
                        .setText(fragment.getString(R.string.add_another_card))
                }
            }

            else -> {
                // Also covers a null response and LOADING-like states not listed above, so any
                // such state still closes the dialog.
                fragment.dismissProgressDialog()
            }
        }
    }
}
