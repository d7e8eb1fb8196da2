/*
 * Lets the user enter an amount and pay it from a saved card, with a link to add a new card. The
 * fragment's cardList is read by the validation and by hasDefaultCard. The card list, remove card
 * and add balance results reach the fragment through observer classes registered in onViewCreated.
 * The OK button checks the amount, that a card exists and that one card is marked default, then
 * sends a multipart add balance request. The card list is fetched on each view creation and again
 * after a successful result for request code 519.
 */
package app.trip.ui

import app.network.api.ApiResponse
import okhttp3.MultipartBody
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.driver.callbacks.BaseAppFragment
import app.ui.adapter.CardAdapter
import app.ui.feedback.AppInfo
import app.ui.feedback.FragmentNavigator
import app.ui.feedback.CurrencyFormatter.AmountInputFilter
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.PaymentViewModel
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.CardBean
import java.util.ArrayList

class PaymentCardFragment : BaseAppFragment() {

    val cardList = ArrayList<CardBean>()
    val cardViewModel: PaymentViewModel by lazy {
        ViewModelProvider(this).get(PaymentViewModel::class.java)
    }
    /**
     * Created on first use with an empty list and a CardActionListener tied to this fragment.
     * Because it calls requireContext, it must not be touched before the fragment is attached.
     */
    val cardAdapter by lazy { CardAdapter(requireContext(), ArrayList(), CardActionListener(this)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called, which is where the menu is cleared.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar belongs to the activity's layout, so it is looked up there rather than in
        // this fragment's view.
        val toolbar: Toolbar = requireActivity().findViewById(R.id.toolbarDeliveryDetails)
        toolbar.title = getString(R.string.pay_with_card)
        requireView().findViewById<AppCompatEditText>(R.id.edtcardNo).filters = arrayOf<InputFilter>(AmountInputFilter(5, 2))
        requireView().findViewById<TextView>(R.id.tvaddCard).setOnClickListener {
            FragmentNavigator.replaceFragment(requireActivity(), AddCardFragment(), R.id.CantenarForPaywithCard, true)

        }
        requireView().findViewById<TextView>(R.id.tvPaymentOptionOk).setOnClickListener {
            var isValid = true
            val amountText = requireView().findViewById<AppCompatEditText>(R.id.edtcardNo).text.toString().trim()

            // Checks run in order and only the first failure shows a snackbar. For example, amount
            // "0" reports the amount even when no card is saved.
            if (amountText.isEmpty() || amountText.toDouble() <= 0) {
                showSnackbar(requireView().findViewById(R.id.lblSaveCard),
                    getString(R.string.enter_amount), MessageType.ERROR)
                isValid = false
            } else if (cardList.isEmpty()) {
                showSnackbar(requireView().findViewById(R.id.lblSaveCard),
                    getString(R.string.msg_add_card), MessageType.ERROR)
                isValid = false
            } else if (!cardList.any { it.isDefault == "1" }) {
                showSnackbar(requireView().findViewById(R.id.lblSaveCard),
                    getString(R.string.pls_select_card), MessageType.ERROR)
                isValid = false
            }

            if (isValid) {
                val parts = ArrayList<MultipartBody.Part>()
                parts.add(MultipartBody.Part.createFormData("dAmount", amountText))
                parts.add(MultipartBody.Part.createFormData("nPaymentType", "4"))
                // Example: cards A with isDefault "0" and B with "1" send B's id. The checks above
                // ensure at least one match, so index 0 exists.
                val defaultCard = cardList.filter { it.isDefault == "1" }
                parts.add(MultipartBody.Part.createFormData("nCardId", defaultCard[0].id))
                parts.add(MultipartBody.Part.createFormData("vDeviceFingerPrint", AppInfo.deviceFingerprint))
                cardViewModel.addBalance(parts)
            }
        }
        // Each registration is skipped while the LiveData already has an observer, so repeated
        // view creation doesn't add duplicates.
        if (!cardViewModel.cardListResult.hasObservers())
            cardViewModel.cardListResult.observe(viewLifecycleOwner, CardListObserver<ApiResponse>(this))

        if (!cardViewModel.removeCardResult.hasObservers())
            cardViewModel.removeCardResult.observe(viewLifecycleOwner, RemoveCardObserver<ApiResponse>(this))

        if (!cardViewModel.addBalanceResult.hasObservers())
            cardViewModel.addBalanceResult.observe(viewLifecycleOwner, CardPaymentObserver<ApiResponse>(this))
        cardViewModel.fetchCardList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 519) {
            cardViewModel.fetchCardList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes every item already in the menu while this screen is shown.
        menu.clear()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_option, container, false)
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Same toggle as the FAQ screen: true shows the card list and false shows the no-data
         * view. The message is always written to txtError.
         */
        fun showCardState(fragment: PaymentCardFragment, isVisible: Boolean, message: String) {
            fragment.requireView().findViewById<TextView>(R.id.txtError).text = message
            if (isVisible) {
                fragment.requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.GONE
                fragment.requireView().findViewById<RecyclerView>(R.id.rvCardSelection).visibility = View.VISIBLE
            } else {
                fragment.requireView().findViewById<RecyclerView>(R.id.rvCardSelection).visibility = View.GONE
                fragment.requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility = View.VISIBLE
            }
        }

        /**
         * Uses the same isDefault == "1" rule as the check behind the OK button.
         */
        fun hasDefaultCard(fragment: PaymentCardFragment): Boolean {
            return fragment.cardList.any { it.isDefault == "1" }
        }
    }
}
