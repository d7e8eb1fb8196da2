/*
 * Shows the payment-finished screen and hides the host activity's app bar while it is shown. Its
 * one button ends the current activity and opens MainActivity in a new task.
 */
package app.trip.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.driver.callbacks.BaseAppFragment
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.google.android.material.appbar.AppBarLayout

class PaymentDoneFragment : BaseAppFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The app bar lives in the host activity's layout, not in this fragment's view, so it is
        // looked up through requireActivity.
        requireActivity().findViewById<AppBarLayout>(R.id.appbarPrivacyPolicy).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvaddCard).setOnClickListener {
            requireActivity().finish()
            val intent = Intent(activity, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every activity of the existing task, so
            // Back from MainActivity cannot return to this payment flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_paypal_pyement_done, container, false)
}
