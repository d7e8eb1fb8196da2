/*
 * Handles the screen where a user enters a referral code, submits it to the server and reacts to
 * the result, with buttons to skip or go back to login. A tap on submit sets a loading value on
 * the view model's reviewsState, then enqueues the API call whose callback wraps that same view
 * model. The observer registered in onCreate turns each state into a dialog, a snackbar, a logout
 * or, on success, a saved session update. Views are looked up through a small per-activity cache.
 */
package com.app.pickapp.driver

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.SkipButtonClickRunnable
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.AppPreferences
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.ViewStateUtils
import app.viewmodel.HelpReviewsCallback
import app.viewmodel.HelpViewModel

class ReferralPromoCodeActivity : BaseActivity(), View.OnClickListener {

    val referralCodeViewModel: HelpViewModel by lazy {
        ViewModelProvider(this).get(HelpViewModel::class.java)
    }

    // Views looked up once by id and kept for later calls
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * The non-local return null exits this function when findViewById finds nothing, so a missing
     * view is not cached and is looked up again on the next call; as? yields null if the cached
     * view is not of type T.
     */
    private fun <T : View> getCachedView(id: Int): T? {
        @Suppress("UNCHECKED_CAST")
        return viewCache.getOrPut(id) {
            findViewById<T>(id) ?: return null
        } as? T
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral_and_earn)
        hideSystemUi()

        // button and view
        getCachedView<TextView>(R.id.btnSubmintAddreferral)?.setOnClickListener(this)

        getCachedView<TextView>(R.id.btnSkip)?.setOnClickListener(this)

        // Back returns to LoginActivity and finishes this screen, so it is not left on the back
        // stack.
        getCachedView<ImageView>(R.id.btnBack)?.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        // Registers the observer only when none is active, so one state change is not handled by
        // two observers.
        if (!referralCodeViewModel.reviewsState.hasActiveObservers()) {
            referralCodeViewModel.reviewsState.observe(
                this
            ) { response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> {
                        showMessageDialog(getString(R.string.pls_wait), false)
                    }

                    ResponseStatus.SUCCESS -> {
                        ViewStateUtils.hideKeyboard(window.decorView as ViewGroup)
                        dismissAlertDialog()
                        showTypedMessage(getCachedView<TextView>(R.id.btnSubmintAddreferral)!!,response.message, SnackbarHelper.MessageType.SUCCESS)
                        // The code stored in the session is read from the edit field when the
                        // response arrives, not when it was submitted, and is trimmed the same
                        // way.
                        AppPreferences.saveUserSession(
                            this,
                            AppPreferences.getUserSession(this)
                                .copy(vEnteredReferralCode = getCachedView<AppCompatEditText>(R.id.edAddReferralCode)!!.text.toString().trim())
                        )

                        // Handler() binds to the looper of the calling thread, here the main
                        // thread where LiveData observers run; SkipButtonClickRunnable runs 1500
                        // ms later.
                        Handler().postDelayed(
                            SkipButtonClickRunnable(this),
                            1500L
                        )
                    }

                    ResponseStatus.ERROR -> {
                        dismissAlertDialog()
                        showTypedMessage(getCachedView<TextView>(R.id.btnSubmintAddreferral)!!,response.message, SnackbarHelper.MessageType.ERROR)
                    }

                    // An expired session logs out rather than showing a message.
                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissAlertDialog()
                        logout(false)
                    }

                    ResponseStatus.NO_INTERNET -> {
                        dismissAlertDialog()
                        showTypedMessage(getCachedView<TextView>(R.id.btnSubmintAddreferral)!!,"No internet connection", SnackbarHelper.MessageType.ERROR)
                    }

                    else -> dismissAlertDialog()
                }
            }
        }
    }


    override fun onClick(view: View) {
        if (view == getCachedView<TextView>(R.id.btnSubmintAddreferral)) {
            val text = getCachedView<AppCompatEditText>(R.id.edAddReferralCode)!!.text.toString().trim()
            // The length check adds nothing to isEmpty, so any non-blank input passes: "  ab "
            // trims to "ab" and is sent, while "   " trims to "" and shows the warning.
            val condition = !TextUtils.isEmpty(text) && text.length >= 1
            if (condition) {
                val referralCode = getCachedView<AppCompatEditText>(R.id.edAddReferralCode)!!.text.toString().trim()
                // Throws if ApiClient.service is null.
                val apiCall = ApiClient.service!!.addReferralCode(referralCode)
                val apiResponse = ApiResponse()
                // Loading is published before the call is enqueued, so the wait dialog is shown
                // before any response can arrive.
                apiResponse.setLoading()
                referralCodeViewModel.reviewsState.value = apiResponse
                val dataHandle = HelpReviewsCallback(referralCodeViewModel)
                apiCall.enqueue(ApiResponseCallback(dataHandle))
            } else {
                showTypedMessage(getCachedView<TextView>(R.id.btnSubmintAddreferral)!!, getString(R.string.wrong_referral_code), SnackbarHelper.MessageType.WARNING)
            }
        }
        else if (view == getCachedView<TextView>(R.id.btnSkip)) {
            // NEW_TASK with CLEAR_TASK removes the existing task, so MainActivity becomes its root
            // and back does not return here.
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }
    }
}
