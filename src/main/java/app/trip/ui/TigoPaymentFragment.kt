/*
 * Shows deposit details for a Tigo payment and hands off to PaymentTypeFragment. onCreate copies
 * the mobile number and commission rate from the arguments into fields. onViewCreated, which runs
 * later, reads those fields to fill the view. The Continue button then adds a PaymentTypeFragment
 * set up for TIGO to the host activity's fragmentContainer. The host must be a
 * PayWithPaypalTigoQrActivity, or the cast on tap throws.
 */
package app.trip.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.feedback.AppPreferences
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.FragmentNavigator
import com.app.pickapp.driver.PayWithPaypalTigoQrActivity
import com.app.pickapp.driver.R

class TigoPaymentFragment : Fragment() {
    var mobileNumber: String? = null
    var commissionRate: String? = null

    /**
     * Argument keys a caller must use when building this fragment's Bundle.
     */
    val numberKey = "number"
    val commissionRateKey = "commissionRate"

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // An empty number shows a fixed placeholder, while a null number, for example a missing
        // argument, takes the else branch.
        if (mobileNumber?.isEmpty() == true) {
            requireView().findViewById<TextView>(R.id.txtTigoAccNumber).text = "700000000"
        } else {
            requireView().findViewById<TextView>(R.id.txtTigoAccNumber).text = mobileNumber
        }
        // The rate is parsed as a Double and formatted with the session's currency symbol and
        // conversion rate before going into the message. A non-numeric rate throws
        // NumberFormatException.
        if (commissionRate?.isNotEmpty() == true) {
            requireView().findViewById<TextView>(R.id.txtCommissionInfo).text = String.format(
                getString(R.string.add_to_your_deposit_4_bs_which_is_the_commission_charged_by_tigo_money),
                commissionRate?.toDouble()?.let {
                    CurrencyFormatter.format(
                        it,
                        AppPreferences.getUserSession(requireContext()).vSymbol,
                        AppPreferences.getUserSession(requireContext()).dConversionRate
                    )
                }
            )
        }

        requireView().findViewById<TextView>(R.id.btnContinue).setOnClickListener {
            val paypalActivity = activity as PayWithPaypalTigoQrActivity
            // Throws if no number argument was given; otherwise the number reaches
            // PaymentTypeFragment under KEY_TIGO_MOBILE.
            val mobileNumber = mobileNumber!!
            val fragment = PaymentTypeFragment()
            val args = Bundle().apply {
                putString(PaymentTypeFragment.KEY_TIGO_MOBILE, mobileNumber)
                putSerializable(PaymentTypeFragment.KEY_PAYMENT_TYPE, PaymentTypeFragment.PaymentType.TIGO)
            }
            fragment.arguments = args
            FragmentNavigator.addFragment(paypalActivity, fragment, R.id.fragmentContainer)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val mobNum: String? = it.getString(numberKey)
            mobileNumber = mobNum
            commissionRate = it.getString(commissionRateKey)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pay_with_tigo, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
