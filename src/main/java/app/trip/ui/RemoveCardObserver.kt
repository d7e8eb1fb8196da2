/*
 * Turns each remove-card response into updates on PaymentCardFragment: its card list, its adapter,
 * the add-card label and the progress dialog. A success parses the response data as a card list
 * and copies it into owner.cardList, then from there into the adapter. It then sets the label and,
 * when cards remain, updates the card state and checks for a default card. Error and no-network
 * keep the current list and show an error snackbar anchored on lblSaveCard, and session expiry
 * logs out. Every branch except LOADING dismisses the progress dialog.
 */
package app.trip.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R
import com.google.gson.Gson

@Suppress("UNCHECKED_CAST")
class RemoveCardObserver<T>(private val owner: PaymentCardFragment) : Observer<ApiResponse?> {
    override fun onChanged(it: ApiResponse?) {
        // Both snackbars use the ERROR type, including the no-internet one.
        val messageType = SnackbarHelper.MessageType.ERROR
        when (it?.status) {
            // Loading shows no progress dialog here.
            ResponseStatus.LOADING -> {
            }
            ResponseStatus.SUCCESS -> {
                owner.dismissProgressDialog()
                owner.cardList.clear()
                // owner.cardList and the adapter's own list are replaced by the response.
                owner.cardList.addAll(Gson().fromJson(it.data, CardListType().type))
                val cardAdapter = owner.cardAdapter
                cardAdapter.cards.clear()
                cardAdapter.cards.addAll(owner.cardList)
                // A full refresh is used, since every item may have been replaced.
                cardAdapter.notifyDataSetChanged()
                // The label reads add_card with no cards and add_another_card otherwise. Error and
                // no-network apply the same rule to the current list.
                if (owner.cardList.isEmpty()) {
                    owner.requireView().findViewById<TextView>(R.id.tvaddCard)
                        .text = owner.getString(R.string.add_card)
                } else {
                    owner.requireView().findViewById<TextView>(R.id.tvaddCard).text =
                        owner.getString(R.string.add_another_card)
                    // Runs only when cards remain. After the last card is removed, the card state
                    // shown before is left as it was.
                    PaymentCardFragment.showCardState(owner, true, "")
                    PaymentCardFragment.hasDefaultCard(owner)
                }
                // Runs after every successful response, whether or not it had cards.
                owner.cardViewModel.removeCardResult.value = null
            }
            ResponseStatus.ERROR -> {
                owner.dismissProgressDialog()
                // The message comes straight from the response and is shown as it stands.
                owner.showSnackbar(owner.requireView().findViewById(R.id.lblSaveCard),
                    it.message, messageType)
                if (owner.cardList.isEmpty()) {
                    owner.requireView()
                        .findViewById<TextView>(R.id.tvaddCard).text =
                        owner.getString(R.string.add_card)
                } else {
                    owner.requireView().findViewById<TextView>(R.id.tvaddCard).text =
                        owner.getString(R.string.add_another_card)
                }
            }
            ResponseStatus.SESSION_EXPIRED -> {
                owner.dismissProgressDialog()
                // The dialog is closed first, so logout starts with no dialog open.
                owner.logout()
            }

            ResponseStatus.NO_INTERNET -> {
                owner.dismissProgressDialog()
                owner.showSnackbar(owner.requireView().findViewById(R.id.lblSaveCard),
                    owner.getString(R.string.no_internet), messageType)

                if (owner.cardList.isEmpty()) {
                    owner.requireView().findViewById<TextView>(R.id.tvaddCard).text =
                        owner.getString(R.string.add_card)
                } else {
                    owner.requireView().findViewById<TextView>(R.id.tvaddCard).text =
                        owner.getString(R.string.add_another_card)
                }
            }
            // A null status only closes the progress dialog.
            null -> {
                owner.dismissProgressDialog()
            }
        }
    }
}
