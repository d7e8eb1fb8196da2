/*
 * A fragment showing the PayPal process layout whose continue button opens PaymentTypeFragment for
 * PayPal.
 */
package app.trip.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.driver.callbacks.BaseAppFragment
import app.ui.feedback.FragmentNavigator
import com.app.pickapp.driver.R

class PayPalProcessFragment : BaseAppFragment() {

  override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_paypal_process, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      // requireView() returns the view passed in here, because onViewCreated runs only after
      // onCreateView has returned it.
      requireView().findViewById<TextView>(R.id.tvcontinue_).setOnClickListener {
        val activity = requireActivity()
        val paymentFragment = PaymentTypeFragment()
        val args = Bundle()
        args.putString(PaymentTypeFragment.KEY_URL, "")
        // The arguments use PaymentTypeFragment's own key constants, with the PAYPAL enum value
        // stored as a Serializable.
        args.putSerializable(PaymentTypeFragment.KEY_PAYMENT_TYPE, PaymentTypeFragment.PaymentType.PAYPAL)
        paymentFragment.arguments = args
        // The new fragment replaces the one in fragmentContainer, so this screen is taken out of
        // that container.
        FragmentNavigator.replaceFragment(
          activity, paymentFragment, R.id.fragmentContainer, false)
      }
    }
}
