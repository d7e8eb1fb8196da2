/*
 * Opens one payment screen, PayPal, QR or Tigo Money, chosen by the "payWith" extra, and titles
 * the toolbar to match. Any other value finishes the activity before a title or fragment is set.
 * The chosen fragment is placed in fragmentContainer with FragmentNavigator.replaceFragment. The
 * toolbar's arrow simply finishes the activity.
 */
package com.app.pickapp.driver

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.trip.ui.PayPalProcessFragment
import app.trip.ui.PayWithQrFragment
import app.trip.ui.TigoPaymentFragment
import app.trip.ui.PaymentTypeFragment
import app.ui.feedback.FragmentNavigator

class PayWithPaypalTigoQrActivity : BaseActivity() {


    @SuppressLint("PrivateResource")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_policy)
        showSystemUi()
        changeStatusBarColor()


        /* Now also add a toolbar that acts the application bar for this activity */
        setSupportActionBar(findViewById(R.id.toolbarPrivacyPolicy))


        findViewById<Toolbar>(R.id.toolbarPrivacyPolicy).setNavigationOnClickListener {

            finish()
        }


        // fragment stays null only in the Tigo case without a mobile number extra. The title is
        // then still set, but the container stays empty.
        var fragment: Fragment? = null
        var title = ""

        // The extra is compared with localized string resources, so the caller must pass the text
        // of the same resource, in the same locale.
        if (intent.getStringExtra("payWith") == getString(R.string.pay_with_paypal)) {

            fragment = PayPalProcessFragment()
            val bundle = Bundle()
            // PayPalProcessFragment receives an empty "url" argument. The QR branch does the same
            // under PaymentTypeFragment.KEY_URL.
            bundle.putString("url", "")
            fragment.arguments = bundle
            title = getString(R.string.pay_with_paypal)
        } else if (intent.getStringExtra("payWith") == getString(R.string.pay_with_qr)) {

            fragment = PayWithQrFragment()
            val bundle = Bundle()
            bundle.putString(PaymentTypeFragment.KEY_URL, "")
            fragment.arguments = bundle
            title = getString(R.string.pay_with_qr)

        } else if (intent.getStringExtra("payWith") == getString(R.string.pay_with_tigomoney)) {
            if (intent.hasExtra("tigoMoneyMobileNumber")) {

                fragment = TigoPaymentFragment()
                val bundle = Bundle()
                // Keys come from the fragment instance. The `!!` on both extras throws if
                // "tigoMoneyCommissionRate" is missing while "tigoMoneyMobileNumber" is present.
                bundle.putString(
                    fragment.numberKey,
                    intent.getStringExtra("tigoMoneyMobileNumber")!!
                )
                bundle.putString(
                    fragment.commissionRateKey,
                    intent.getStringExtra("tigoMoneyCommissionRate")!!
                )


                fragment.arguments = bundle
            }
            title = getString(R.string.pay_with_tigomoney)
        } else{
            finish()
            return
        }


        // Both the toolbar and the activity's title get the same text.
        findViewById<Toolbar>(R.id.toolbarPrivacyPolicy).title = title
        // The activity's title too, so AppCompat does not put the app name back after onCreate
        setTitle(title)
        if (fragment != null) {

            FragmentNavigator.replaceFragment(this, fragment, R.id.fragmentContainer, false)
        }


        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    if (f is PayWithQrFragment ||
                        f is TigoPaymentFragment
                    ) {
                    } else if (f is PaymentTypeFragment) {
                    }
                }
            }, false
        )

    }


}
