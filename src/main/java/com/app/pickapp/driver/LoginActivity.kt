/*
 * Runs the driver login screen: it checks a phone number and password, then sends them with the
 * selected country's dial code and a stored push token. The outcome leads to an OTP step, a saved
 * session or an error message. attemptLogin publishes a loading state on userAuthVM.loginState and
 * enqueues the request, and the loginState observer registered in onCreate reacts to each status
 * it receives. onCreate also starts location updates, saves the first fix to the AppPreference
 * file and asks GeoCoder for the country, which can move the country spinner. The spinner
 * selection supplies both the dial code shown beside the phone field and the one sent with the
 * login.
 */
package com.app.pickapp.driver

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.driver.callbacks.AddressLookUpResponseTypeToken
import app.driver.callbacks.LoginSessionSaver
import app.driver.callbacks.LoginStatusHandler
import app.driver.callbacks.LoginUserTypeToken
import app.driver.callbacks.LoginVerifyNavigator
import app.driver.callbacks.OtpNavigator
import app.driver.callbacks.UserTypeToken
import app.geocode.GeoCoder
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import app.ui.feedback.AppPreferences
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper
import app.viewmodel.LoginCallback
import app.viewmodel.DispatchViewModel
import app.viewmodel.AccountViewModel

import com.app.pickapp.driver.models.AddressLookUpResponseModel
import com.app.pickapp.driver.models.Country
import com.app.pickapp.driver.models.UserModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import java.util.Objects

/**
 * Login screen for phone number and password. The login result arrives through
 * userAuthVM.loginState. A country lookup from one location fix arrives through tripVM.fareLiveData
 * and only moves the country spinner.
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created lazily on first access and scoped to this activity through ViewModelProvider, so
     * onCreate's observers and attemptLogin's writes go through the same instance and the same
     * loginState.
     */
    val userAuthVM: AccountViewModel by lazy {
        ViewModelProvider(this)[AccountViewModel::class.java]
    }

    /**
     * Also activity-scoped and lazy; here it is only used to receive the country lookup on
     * fareLiveData.
     */
    private val tripVM: DispatchViewModel by lazy {
        ViewModelProvider(this)[DispatchViewModel::class.java]
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Compares the clicked view with fresh lookups of the three views that onCreate registers with
     * this listener; a click from any other view matches no branch and does nothing.
     */
    override fun onClick(view: View) {
        when (view) {
            findViewById<TextView>(R.id.txtNewUser) -> {
                startActivity(Intent(this, SignUpActivityNew::class.java))
                applyEnterExitAnimation()
            }

            findViewById<TextView>(R.id.btnLogin) -> {
                val imm: InputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is closed before validation runs; the IME Done handler on the
                // password field repeats these same two steps.
                imm.hideSoftInputFromWindow(
                    Objects.requireNonNull(findViewById<AppCompatEditText>(R.id.edtLoginPassword))
                        .windowToken, 0
                )
                attemptLogin()
            }

            findViewById<TextView>(R.id.btnForgotPassword) -> {
                startActivity(Intent(this, ForgotPasswordActivity::class.java))
                applyEnterExitAnimation()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        hideSystemUi()

        // Each time this screen is created, IS_LOGGED_IN is written as false in the AppPreference
        // file. PreferenceHolder.preferences is reassigned to that same file here and again in
        // later callbacks.
        PreferenceHolder.preferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        val editor = PreferenceHolder.preferences!!.edit()
        editor.putBoolean("IS_LOGGED_IN", false)
        editor.apply()
        // Fetches the messaging token asynchronously. Only a successful task stores it as
        // PUSH_TOKEN and initializes ApiClient, so a failed task stores nothing, and a login sent
        // before completion uses the fallback in attemptLogin.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(object : OnCompleteListener<String> {
                override fun onComplete(task: Task<String>) {
                    if (task.isSuccessful) {
                        val pushToken: String = task.result!!
                        PreferenceHolder.preferences = getSharedPreferences(
                            "AppPreference",
                            Context.MODE_PRIVATE
                        )
                        val tokenEditor = PreferenceHolder.preferences!!.edit()
                        tokenEditor.putString("PUSH_TOKEN", pushToken)
                        tokenEditor.apply()
                        ApiClient.initialize(this@LoginActivity)
                    }
                }
            })
        val mCountries = AppInfo.countries
        val mArrayAdapter: ArrayAdapter<Country> = object : ArrayAdapter<Country>(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            mCountries
        ) {
            // The closed spinner draws its own text at size 0 and in color 0, which is fully
            // transparent in Android ARGB colors. The choice is therefore visible only through
            // txtCountryCode and imgCountryFlag, while dropdown rows keep the default drawing.
            override fun getView(
                position: Int, convertView: View?,
                parent: ViewGroup
            ): View {
                val view: View = super.getView(position, convertView, parent)
                val tv: TextView = view as TextView
                tv.setTextSize(0f)
                tv.setTextColor(0)
                return view
            }
        }

        val mspinnerCountryCode =
            findViewById<AppCompatSpinner>(R.id.spinnerCountryCode)
        mspinnerCountryCode.setAdapter(mArrayAdapter)
        mspinnerCountryCode.setOnItemSelectedListener(object :
            AdapterView.OnItemSelectedListener {
            // pos indexes AppInfo.countries directly, which lines up with the rows because the
            // adapter was built from that same list.
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?,
                pos: Int, id: Long
            ) {
                val txtCountryCode = findViewById<TextView>(R.id.txtCountryCode)
                txtCountryCode.setText(AppInfo.countries[pos].dialCode)
                val imgCountryFlag =
                    findViewById<ImageView>(R.id.imgCountryFlag)
                imgCountryFlag.setImageResource(AppInfo.countries[pos].flag)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })

        // Preselects the first entry whose code is US, and the item listener then fills in the
        // dial code and flag. Without a US entry the spinner stays on its default first position.
        for (pos in mCountries.indices) {
            if (mCountries[pos].code == "US") {
                mspinnerCountryCode.setSelection(pos)
                break
            }
        }

        // The hasObservers guard keeps a second observer off this LiveData, so one posted status
        // is not handled twice.
        if (!userAuthVM.loginState.hasObservers()) {
            userAuthVM.loginState.observe(
                this
            ) { response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> {
                        showMessageDialog(getString(R.string.pls_wait), false)
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissAlertDialog()
                        // response.data is parsed into a UserModel. The token, session and
                        // language code are all saved before ApiClient is reset and initialized,
                        // so the rebuild happens after the new session is in preferences.
                        val userModel: UserModel = Gson().fromJson(
                            response.data,
                            UserTypeToken().getType()
                        ) as UserModel
                        AppPreferences.saveAuthToken(this, userModel.vApiToken)
                        AppPreferences.saveUserSession(this, userModel)
                        AppPreferences.saveLanguageCode(
                            this,
                            userModel.vAppLanguage
                        )
                        ApiClient.reset()
                        ApiClient.initialize(this)

                        // Only the exact string 0 leads to the OTP step; any other value,
                        // including null, takes the verified branch. Both branches show a snackbar
                        // and then run their runnable with the parsed model after 1500 ms.
                        if (userModel.isMobileVerified == "0") {
                            showTypedMessage(
                                findViewById<TextView>(R.id.btnLogin),
                                getString(
                                    R.string.pls_verify_mob_number
                                ), SnackbarHelper.MessageType.WARNING
                            )
                            Handler().postDelayed(
                                OtpNavigator(
                                    this,
                                    userModel
                                ), 1500L
                            )
                        } else {
                            showTypedMessage(
                                findViewById<TextView>(R.id.btnLogin),
                                getString(
                                    R.string.logged_in_successfully
                                ), SnackbarHelper.MessageType.SUCCESS
                            )
                            Handler().postDelayed(
                                LoginSessionSaver(
                                    this,
                                    userModel
                                ), 1500L
                            )
                        }
                    }

                    // btnLogin is re-enabled because attemptLogin disables it before sending; the
                    // message from the response is shown as it arrives.
                    ResponseStatus.ERROR -> {
                        findViewById<TextView>(R.id.btnLogin)
                            .setEnabled(true)
                        dismissAlertDialog()
                        showTypedMessage(
                            findViewById<TextView>(R.id.btnLogin),
                            response.message, SnackbarHelper.MessageType.ERROR
                        )
                    }

                    // A fixed no-internet string is shown here instead of any message carried by
                    // the response.
                    ResponseStatus.NO_INTERNET -> {
                        findViewById<TextView>(R.id.btnLogin)
                            .setEnabled(true)
                        dismissAlertDialog()
                        showTypedMessage(
                            findViewById<TextView>(R.id.btnLogin),
                            getString(
                                R.string.no_internet
                            ), SnackbarHelper.MessageType.ERROR
                        )
                    }

                    // The dialog is closed first, then logout(true) from the base class handles
                    // the expired session.
                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissAlertDialog()
                        logout(true)
                    }

                    else -> dismissAlertDialog()
                }
            }
        }


        // Guarded and attached like loginState, and handled the same way except in the success
        // branch, plus SESSION_EXPIRED here also re-enables btnLogin before logging out.
        if (!userAuthVM.vehicleState.hasObservers()) {
            userAuthVM.vehicleState.observe(this) { response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> showMessageDialog(
                        getString(
                            R.string.pls_wait
                        ),
                        false
                    )

                    // Unlike loginState, this path parses with LoginUserTypeToken, stores no
                    // language code and continues through LoginVerifyNavigator.
                    ResponseStatus.SUCCESS -> {
                        dismissAlertDialog()
                        val userModel: UserModel = Gson().fromJson(
                            response.data,
                            LoginUserTypeToken().getType()
                        ) as UserModel
                        AppPreferences.saveAuthToken(this, userModel.vApiToken)
                        AppPreferences.saveUserSession(this, userModel)

                        ApiClient.reset()
                        ApiClient.initialize(this)

                        // No snackbar is shown and isMobileVerified is not checked before this
                        // delayed runnable.
                        Handler().postDelayed(LoginVerifyNavigator(this, userModel),
                            1500L)
                    }

                    ResponseStatus.ERROR -> {
                        findViewById<TextView>(R.id.btnLogin)
                            .setEnabled(true)
                        dismissAlertDialog()
                        showTypedMessage(
                            findViewById<TextView>(R.id.btnLogin),
                            response.message, SnackbarHelper.MessageType.ERROR
                        )
                    }

                    ResponseStatus.NO_INTERNET -> {
                        findViewById<TextView>(R.id.btnLogin)
                            .setEnabled(true)
                        dismissAlertDialog()
                        showTypedMessage(
                            findViewById<TextView>(R.id.btnLogin),
                            getString(
                                R.string.no_internet
                            ), SnackbarHelper.MessageType.ERROR
                        )
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        findViewById<TextView>(R.id.btnLogin)
                            .setEnabled(true)
                        dismissAlertDialog()
                        logout(true)
                    }

                    else -> dismissAlertDialog()
                }
            }
        }


        findViewById<TextView>(R.id.btnLogin)
            .setOnClickListener(this)

        // The Done action on the password keyboard runs the same steps as tapping btnLogin.
        // Returning true consumes that action, while any other action returns false so default
        // handling continues.
        findViewById<AppCompatEditText>(R.id.edtLoginPassword).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val imm: InputMethodManager =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        Objects.requireNonNull(findViewById<AppCompatEditText>(R.id.edtLoginPassword))
                            .windowToken, 0
                    )
                    attemptLogin()
                    return true
                }
                return false
            }
        })

        findViewById<TextView>(R.id.btnForgotPassword)
            .setOnClickListener(this)

        val primaryString: SpannableString =
            SpannableString(getString(R.string.manual_registration))
        // Both spans cover the whole text, from index 0 to its length.
        primaryString.setSpan(UnderlineSpan(), 0, primaryString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        primaryString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            ), 0, primaryString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        findViewById<TextView>(R.id.txtNewUser)
            .setText(
                primaryString
            )
        findViewById<TextView>(R.id.txtNewUser)
            .setOnClickListener(this)

        // The icon's selected state records whether the password is visible. Each tap flips it,
        // starting unselected: selected removes the transformation so plain text shows, unselected
        // puts the masking back.
        findViewById<ImageView>(R.id.imgPass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isSelected = !v.isSelected
                if (!v.isSelected) {
                    findViewById<AppCompatEditText>(R.id.edtLoginPassword)
                        .setTransformationMethod(
                            PasswordTransformationMethod()
                        )
                } else {
                    findViewById<AppCompatEditText>(R.id.edtLoginPassword)
                        .setTransformationMethod(
                            null
                        )
                }
            }
        })

        // Only SUCCESS is handled here; any other status is ignored, so a failed lookup leaves the
        // spinner on the US default or the user's choice.
        if (!tripVM.fareLiveData.hasObservers()) {
            tripVM.fareLiveData.observe(this) { response ->
                if (response?.status === ResponseStatus.SUCCESS) {
                    val addressLookUpResponseModel: AddressLookUpResponseModel = Gson().fromJson(
                        response.data,
                        AddressLookUpResponseTypeToken().getType()
                    ) as AddressLookUpResponseModel
                    // Requires status OK and at least one result. Only the first result's
                    // components are scanned, and if several carry the country type, the last one
                    // found is kept.
                    if (addressLookUpResponseModel.status == "OK" && !addressLookUpResponseModel.results
                            .isEmpty()
                    ) {
                        var countryCode: String = ""
                        for (addressComponent: AddressLookUpResponseModel.AddresscComponents in addressLookUpResponseModel.results[0].address_components) {
                            if (addressComponent.types.contains("country")) {
                                // the short_name is the country code
                                countryCode =
                                    addressComponent.short_name
                            }
                        }
                        val countries = AppInfo.countries
                        // A code with no matching entry in AppInfo.countries leaves the spinner
                        // where it is.
                        for (pos in countries.indices) {
                            if (countries[pos].code == countryCode) {
                                mspinnerCountryCode.setSelection(pos)
                                break
                            }
                        }
                    }
                }
            }
        }

        // Latitude and longitude are stored as decimal strings under separate keys. The country
        // lookup is then started with LoginStatusHandler, and updates are stopped from inside this
        // callback.
        startLocationUpdates(true, false) { location ->
            PreferenceHolder.preferences =
                getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            val edit = PreferenceHolder.preferences!!.edit()
            edit.putString("LATITUDE", location.latitude.toString())
            edit.apply()
            PreferenceHolder.preferences =
                getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            val longitudeEdit = PreferenceHolder.preferences!!.edit()
            longitudeEdit.putString("LONGITUDE", location.longitude.toString())
            longitudeEdit.apply()
            GeoCoder.lookupCountryCode(
                applicationContext,
                location.latitude,
                location.longitude,
                LoginStatusHandler(this@LoginActivity)
            )
            stopLocationUpdates()
        }
    }


    /**
     * Validates the inputs, then disables btnLogin, builds the call and publishes loading before
     * enqueuing. The observers re-enable the button on ERROR and NO_INTERNET.
     */
    fun attemptLogin() {

        var cancel = false

        // Check for a valid phone number.
        val emailStr: String =
            findViewById<AppCompatEditText>(R.id.edtLoginPhone)
                .text.toString()
        // The phone must be non-empty, match Patterns.PHONE and have at least 8 characters:
        // 5551234 has 7 and is rejected, while 55512345 passes. The password is checked only after
        // the phone passes, so at most one warning appears per attempt.
        if (TextUtils.isEmpty(emailStr) || !Patterns.PHONE.matcher(emailStr)
                .matches() || emailStr.length < 8
        ) {
            findViewById<AppCompatEditText>(R.id.edtLoginPhone).requestFocus()
            showTypedMessage(
                findViewById<AppCompatEditText>(R.id.edtLoginPhone),
                getString(R.string.enter_valid_mob),
                SnackbarHelper.MessageType.WARNING
            )
            cancel = true
        } else {
            val passwordStr: String =
                findViewById<AppCompatEditText>(R.id.edtLoginPassword)
                    .text.toString()
            // The length check is the same test as isEmpty, so any non-empty password passes here.
            if (TextUtils.isEmpty(passwordStr) || passwordStr.length < 1) {
                findViewById<AppCompatEditText>(R.id.edtLoginPassword)
                    .requestFocus()
                showTypedMessage(
                    findViewById<AppCompatEditText>(R.id.edtLoginPassword),
                    getString(
                        R.string.enter_password
                    ), SnackbarHelper.MessageType.WARNING
                )
                cancel = true
            }
        }
        // Validation above used the raw text, but the values sent are trimmed, so spaces at either
        // end of the phone or password are dropped before the request.
        if (!cancel) {
            findViewById<TextView>(R.id.btnLogin)
                .setEnabled(false)
            val mobileNo = findViewById<AppCompatEditText>(R.id.edtLoginPhone).text.toString()
                .trim()
            val password = findViewById<AppCompatEditText>(
                R.id.edtLoginPassword
            ).text.toString().trim()
            // The dial code is taken from the spinner's selected position in AppInfo.countries,
            // not read back from txtCountryCode.
            val countryCode = AppInfo.countries[findViewById<AppCompatSpinner>(
                R.id.spinnerCountryCode
            ).getSelectedItemPosition()].dialCode
            PreferenceHolder.preferences = getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
            // If no token has been stored yet, the default given here is sent in its place.
            val pushToken = PreferenceHolder.preferences!!.getString("PUSH_TOKEN", "dgdgdgdgd")!!
            // ApiClient.service is asserted non-null, and the last argument is the same fixed
            // string on every login.
            val call = ApiClient.service!!.login(mobileNo, password, countryCode, pushToken, "1")
            // Publish the loading state before the request is sent
            val loadingResponse = ApiResponse()
            loadingResponse.setLoading()
            userAuthVM.loginState.value = loadingResponse
            // The result is reported through LoginCallback, which wraps userAuthVM, and is handled
            // by the loginState observer above.
            call.enqueue(ApiResponseCallback(LoginCallback(userAuthVM)))
        }
    }

}
