/*
 * Runs the password-reset screen, where a driver enters a mobile number and picks a dialing code
 * from a spinner backed by AppInfo.countries. The spinner starts on "US" and may later move to the
 * country found from a single location fix. The reset button checks the number, sets a LOADING
 * value on forgotPasswordState, then sends the request. One observer on that state turns each
 * status into dialog, view-enabling and snackbar changes, and finishes the screen after a success.
 * A second observer reads address-lookup JSON from fareLiveData and moves the spinner to the
 * matching country.
 */
package com.app.pickapp.driver

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.AddressLookUpResponseTypeToken
import app.driver.callbacks.ForgotPasswordFinisher
import app.driver.callbacks.ForgotPasswordStatusHandler
import app.geocode.GeoCoder
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ServerResponse
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.ViewStateUtils
import app.viewmodel.AccountViewModel
import app.viewmodel.DispatchViewModel
import app.viewmodel.ForgotPasswordCallback
import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.app.pickapp.driver.models.Country
import com.google.gson.Gson
import retrofit2.Call

class ForgotPasswordActivity : BaseActivity() {

    /**
     * ViewModelProvider(this) ties the instance to this activity, so the click handler and the
     * observer below share the same forgotPasswordState.
     */
    private val forgotPasswordViewModel by lazy {
        ViewModelProvider(this)[AccountViewModel::class.java]
    }

    private val addressViewModel by lazy {
        ViewModelProvider(this)[DispatchViewModel::class.java]
    }

    /**
     * Clears SessionManager before leaving. The on-screen back arrow also routes here, so both
     * exits behave the same.
     */
    override fun onBackPressed() {
        SessionManager.clear()
        finish()
        overridePendingTransition(R.anim.enter_return, R.anim.exit_return)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forgot_password)
        hideSystemUi()
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }

        /* setting up country code spinner */
        findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).adapter = object :
            ArrayAdapter<Country>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                AppInfo.countries
            ) {
            // The closed spinner is drawn with zero text size and color 0, which is fully
            // transparent, so only txtCountryCode and imgCountryFlag show the choice. Dropdown
            // rows use getDropDownView and still show the country text.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getView(position, convertView, parent) as TextView
                v.textSize = 0f
                v.setTextColor(0)
                return v
            }
        }

        findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // The position indexes AppInfo.countries, the same list the adapter was built
                    // from, so the label and flag always match the spinner row.
                    findViewById<TextView>(R.id.txtCountryCode).text =
                        AppInfo.countries[position].dialCode
                    findViewById<ImageView>(R.id.imgCountryFlag).setImageResource(AppInfo.countries[position].flag)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

        // Picks the first country whose code is "US". If none matches, the spinner keeps its
        // default first row.
        for ((i, country) in AppInfo.countries.withIndex()) {
            if (country.code == "US") {
                findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).setSelection(i)
                break
            }
        }
        findViewById<TextView>(R.id.btnResetPassword).setOnClickListener { v ->
            val phone = findViewById<AppCompatEditText>(R.id.edtForgotPassPhone).text.toString()
            // `or` evaluates all three checks, and any one of them rejects the input. For example,
            // "12345" passes the pattern but fails the length check of at least 8. The checks run
            // on the untrimmed text, while the request sends the trimmed value.
            if (TextUtils.isEmpty(phone) or !Patterns.PHONE.matcher(phone).matches() or (phone.length < 8)){
                findViewById<AppCompatEditText>(R.id.edtForgotPassPhone).requestFocus()
                showTypedMessage(findViewById(R.id.edtForgotPassPhone), getString(R.string.enter_valid_mob), SnackbarHelper.MessageType.WARNING)
            }else {
                val viewModel = forgotPasswordViewModel
                val mobileNo = findViewById<AppCompatEditText>(R.id.edtForgotPassPhone).text.toString().trim()
                // The dialing code comes from the spinner's current row, which may have been
                // changed by the location-based selection.
                val countryCode = AppInfo.countries[findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).selectedItemPosition].dialCode
                val call: Call<ServerResponse> = ApiClient.service!!.forgotPassword(mobileNo, countryCode)
                /* publish the loading state before the request is sent */
                val loadingResponse = ApiResponse()
                loadingResponse.setLoading()
                // Assigning value on the main thread reaches the active observer at once, so its
                // LOADING branch disables the views and opens the dialog before enqueue runs.
                viewModel.forgotPasswordState.value = loadingResponse
                call.enqueue(ApiResponseCallback(ForgotPasswordCallback(viewModel)))
            }
        }

        // Registers only when nothing is observing yet, so each status change is handled by a
        // single observer.
        if (!forgotPasswordViewModel.forgotPasswordState.hasObservers()) {
            forgotPasswordViewModel.forgotPasswordState.observe(this, Observer {
                val errorStatus: SnackbarHelper.MessageType = SnackbarHelper.MessageType.ERROR
                // A null value or an unlisted status falls into the empty else branch. Only ERROR,
                // NO_INTERNET and SESSION_EXPIRED re-enable the views. After SUCCESS they stay
                // disabled until the finisher runs.
                when (it?.status) {
                    ResponseStatus.SUCCESS -> {
                        dismissAlertDialog()
                        showTypedMessage(findViewById<TextView>(R.id.btnResetPassword), it.message, SnackbarHelper.MessageType.SUCCESS)
                        // The 1500 ms delay leaves the success snackbar visible before
                        // ForgotPasswordFinisher runs on the main looper.
                        Handler().postDelayed(ForgotPasswordFinisher(this), 1500)
                    }
                    ResponseStatus.ERROR -> {
                        ViewStateUtils.enableActivityViews(this)
                        dismissAlertDialog()
                        showTypedMessage(findViewById<TextView>(R.id.btnResetPassword), it.message, errorStatus)
                    }
                    ResponseStatus.NO_INTERNET -> {
                        dismissAlertDialog()
                        ViewStateUtils.enableActivityViews(this)
                        showTypedMessage(findViewById<ImageView>(R.id.btnBack), getString(R.string.no_internet),errorStatus)
                    }
                    ResponseStatus.LOADING -> {
                        ViewStateUtils.disableViewTree((window.decorView as ViewGroup))
                        showMessageDialog(getString(R.string.sending_new_pass),false)
                    }
                    ResponseStatus.SESSION_EXPIRED -> {
                        ViewStateUtils.enableActivityViews(this)
                        dismissAlertDialog()
                        logout(true)
                    }
                    else -> {
                    }
                }
            })
        }

        if (!addressViewModel.fareLiveData.hasObservers()) {
            addressViewModel.fareLiveData.observe(this, Observer {
                when (it?.status) {
                    ResponseStatus.SUCCESS -> {
                        // it.data is parsed with Gson, using the type from
                        // AddressLookUpResponseTypeToken.
                        val result: AddressLookUpResponseModel = Gson().fromJson(
                            it.data,
                            AddressLookUpResponseTypeToken().type
                        )
                        // Only the first result is inspected. The last component whose types
                        // include "country" provides the code. For example, components [locality
                        // "Austin", country "US"] give "US", which selects the US row.
                        if (result.status == "OK" && result.results.isNotEmpty()) {
                            val obj = result.results[0]
                            val address_components = obj.address_components
                            var country = ""
                            var types: List<String>
                            for (i in address_components.indices) {
                                types = address_components[i].types
                                if (types.contains("country")) {
                                    country = address_components[i].short_name
                                }
                            }

                            // If no entry's code matches, the spinner keeps its current selection.
                            for ((i, countries) in AppInfo.countries.withIndex()) {
                                if (countries.code == country) {
                                    findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).setSelection(
                                        i
                                    )
                                    break
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            })
        }

        // Updates stop inside the callback right after the country lookup is requested, so the
        // first fix handled starts the lookup.
        startLocationUpdates(true, false) { location ->
            GeoCoder.lookupCountryCode(
                applicationContext,
                location.latitude,
                location.longitude,
                ForgotPasswordStatusHandler(this)
            )
            stopLocationUpdates()
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
