/*
 * Maps each payment API status onto a PaymentCardFragment. While loading it shows a wait dialog.
 * Every other status closes that dialog, then navigates, shows an error snackbar anchored on
 * lblSaveCard, or logs out. On success the trimmed text of the edtcardNo field is passed on to
 * BalanceAddedFragment.
 */
package app.trip.ui

import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import app.network.api.ApiResponse
import app.network.api.ResponseStatus
import app.ui.feedback.FragmentNavigator
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
class CardPaymentObserver<T>(private val owner: PaymentCardFragment) : Observer<ApiResponse?> {
    override fun onChanged(apiState: ApiResponse?) {
        when (apiState?.status) {
            ResponseStatus.LOADING -> {
                owner.showProgressDialog(owner.getString(R.string.pls_wait), false)
            }
            ResponseStatus.SUCCESS -> {
                owner.dismissProgressDialog()
               // The value is read from the view when the success arrives, so whatever the field
               // holds at that moment is what is passed under SHOW_AMOUNT_VALUE.
               val bundle = Bundle()
                bundle.putString("SHOW_AMOUNT_VALUE", owner.requireView()
                    .findViewById<AppCompatEditText>(R.id.edtcardNo).text.toString().trim())

                FragmentNavigator.replaceFragmentAddToStack(owner.requireActivity(),
                    BalanceAddedFragment().apply {
                        this.arguments= bundle
                    }, R.id.CantenarForPaywithCard, true)
            }
            ResponseStatus.ERROR -> {
                owner.dismissProgressDialog()
                // apiState cannot be null here because a status matched, and its message is shown
                // exactly as the server sent it.
                owner.showSnackbar(owner.requireView().findViewById(R.id.lblSaveCard),
                    apiState.message, SnackbarHelper.MessageType.ERROR)
            }
            ResponseStatus.SESSION_EXPIRED -> {
                owner.dismissProgressDialog()
                owner.logout()
            }
            ResponseStatus.NO_INTERNET -> {
                owner.dismissProgressDialog()
                owner.showSnackbar(owner.requireView().findViewById(R.id.lblSaveCard),
                    owner.getString(R.string.no_internet),  SnackbarHelper.MessageType.ERROR)
            }
            // A null response or status still closes any open dialog, so no wait dialog is left on
            // screen.
            null -> {
                owner.dismissProgressDialog()
            }
        }
    }

}
