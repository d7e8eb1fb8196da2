/*
 * Hosts the card top-up flow in the CantenarForPaywithCard container, starting with
 * PaymentCardFragment. The back key and the toolbar arrow follow the same rules. Nothing happens
 * while BalanceAddedFragment is shown. The screen finishes when PaymentCardFragment is shown or
 * the container is empty. Otherwise one back-stack entry is popped, provided more than one exists.
 * Only the back key also clears SessionManager.
 */
package com.app.pickapp.driver

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import app.trip.ui.BalanceAddedFragment
import app.trip.ui.PaymentCardFragment
import app.ui.feedback.FragmentNavigator

class PayWithCardActivity : BaseActivity() {
    override fun onBackPressed() {

        // Back is swallowed on BalanceAddedFragment, so that screen can only be left by its own
        // actions.
        if (supportFragmentManager.findFragmentById(R.id.CantenarForPaywithCard) is BalanceAddedFragment) {
            return
        }

        if (supportFragmentManager.findFragmentById(R.id.CantenarForPaywithCard) is PaymentCardFragment
            || supportFragmentManager.findFragmentById(R.id.CantenarForPaywithCard) == null
        ) {
            finish()
            SessionManager.clear()
        } else if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        }
    }


    @SuppressLint("PrivateResource")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay_with_card)
        showSystemUi()
        changeStatusBarColor()

        /* Now also add a toolbar that acts the application bar for this activity */
        setSupportActionBar(findViewById(R.id.toolbarPrivacyPolicy))
        // The title and the navigation listener are set on toolbarDeliveryDetails, not on the
        // toolbarPrivacyPolicy view passed to setSupportActionBar.
        findViewById<Toolbar>(R.id.toolbarDeliveryDetails).title = getString(R.string.pay_with_card)

        findViewById<Toolbar>(R.id.toolbarDeliveryDetails).setNavigationOnClickListener {

            if (supportFragmentManager.findFragmentById(R.id.CantenarForPaywithCard) is BalanceAddedFragment) {
                return@setNavigationOnClickListener
            }

            if (supportFragmentManager.findFragmentById(R.id.CantenarForPaywithCard) is PaymentCardFragment
                || supportFragmentManager.findFragmentById(R.id.CantenarForPaywithCard) == null
            ) {
                finish()
            } else if (supportFragmentManager.backStackEntryCount > 1) {
                supportFragmentManager.popBackStack()
            }
        }

        // The first fragment goes onto the back stack, so it counts as entry one. A recreated
        // activity gets its fragments back from the saved state.
        if (savedInstanceState == null) FragmentNavigator.replaceFragmentAddToStack(
            this,
            PaymentCardFragment(),
            R.id.CantenarForPaywithCard, true
        )
    }
}
