/*
 * A single screen collects a new driver's sign-up details and sends them as one multipart request
 * through AccountViewModel.signUp. onCreate wires the form, starts a push-token fetch and a
 * one-shot location fix, and attaches observers that deliver sign-up, registration, area and
 * document results. A press on the sign-up button runs validateInputs and then submitSignUp. The
 * document list is filled from the upload screen's result in onActivityResult. Both methods read
 * the same widgets and the shared lists, so list order must stay in step with the spinner
 * adapters.
 */
package com.app.pickapp.driver

import app.driver.callbacks.AddressCountryObserver
import app.driver.callbacks.DocumentListObserver
import app.driver.callbacks.SignUpDialogHandler
import app.driver.callbacks.SignUpPrivacySpan
import app.driver.callbacks.SignUpPrivacySpanSecondary
import app.driver.callbacks.SignUpResultObserver
import app.driver.callbacks.SignUpAreaObserver
import app.driver.callbacks.SignUpStatusHandler
import app.driver.callbacks.SignUpTermsSpan
import app.driver.callbacks.SignUpTermsSpanSecondary
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import app.geocode.GeoCoder
import com.app.pickapp.driver.models.CarManufacturerModel
import com.app.pickapp.driver.models.CarModel
import com.app.pickapp.driver.models.Country
import com.app.pickapp.driver.models.DocumentTypeModel
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.ui.feedback.ActionTwoClickListener
import app.ui.feedback.AppInfo
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.NegativeClickListener
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.SnackbarHelper.MessageType
import app.viewmodel.RegistrationDataCallback
import app.viewmodel.DispatchViewModel
import app.viewmodel.AccountViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.firebase.messaging.FirebaseMessaging

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import java.io.File
import java.util.Calendar

class SignUpActivityNew : BaseActivity(), View.OnClickListener {
    /**
     * Created in onCreate; onDestroy checks it for null before its cleanup call, so it stays null
     * if onCreate never reached that line.
     */
    var imagePicker: d.j.a.a? = null
    /**
     * Looked up by spinner position in the manufacturer listener and by equality in submitSignUp,
     * so its order must match the manufacturer spinner's adapter.
     */
    val carManufacturers = ArrayList<CarManufacturerModel>()
    /**
     * Looked up by spinner position in the model listener and by equality with the selected item
     * in submitSignUp, so its order must match the model spinner's adapter.
     */
    val carModels = ArrayList<CarModel>()
    /**
     * Sent as nAreaId with whatever value it holds at submit time, so the request carries "0"
     * unless something assigns it first.
     */
    var areaId: String = "0"
    /**
     * Holds the document types with their local file paths. submitSignUp attaches every entry
     * whose path is non-empty, and validateInputs rejects the form while a mandatory entry has no
     * path. onActivityResult replaces the whole list.
     */
    val documents = ArrayList<DocumentTypeModel>()
    /**
     * Backs the year spinner. Index 0 is a placeholder label, and the years start at index 1.
     */
    val carYears = ArrayList<String>()


    /**
     * Created on first access and scoped to this activity through ViewModelProvider. It carries
     * the sign-up, registration-data and ride LiveData observed in onCreate.
     */
    val userAuthViewModel: AccountViewModel by lazy {
        ViewModelProvider(this).get(AccountViewModel::class.java)
    }
    /**
     * Only its fareLiveData is used here; onCreate observes it with AddressCountryObserver.
     */
    private val driverViewModel: DispatchViewModel by lazy {
        ViewModelProvider(this).get(DispatchViewModel::class.java)
    }


    /**
     * Checks the fields in screen order and stops at the first failure. That field gets focus and
     * a warning message, and the method returns false; true means every check passed.
     * Vehicle-specific checks run only when the car radio button is checked. The car number is
     * checked for both vehicle types.
     */
    fun validateInputs(): Boolean {
        if (!CurrencyFormatter.isValidName(findViewById<AppCompatEditText>(R.id.regProfileFName).text.toString())) {
            findViewById<AppCompatEditText>(R.id.regProfileFName).requestFocus()
            showTypedMessage(findViewById(R.id.regProfileFName),
                getString(R.string.enter_valid_f_name),
                MessageType.WARNING
            )
            return false
        }
        if (!CurrencyFormatter.isValidName(findViewById<AppCompatEditText>(R.id.regProfileLName).text.toString())) {
            findViewById<AppCompatEditText>(R.id.regProfileLName).requestFocus()
            showTypedMessage(findViewById(R.id.regProfileLName),
                getString(R.string.enter_valid_l_name),
                MessageType.WARNING
            )
            return false
        }
        // Email is optional. It is only matched against the platform email pattern when the
        // trimmed text is non-empty, so a blank email passes.
        if (findViewById<AppCompatEditText>(R.id.regProfileEmail).text.toString()
                .trim().isNotEmpty()
        ) {
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(
                    findViewById<AppCompatEditText>(R.id.regProfileEmail).text.toString().trim()
                ).matches()
            ) {
                findViewById<AppCompatEditText>(R.id.regProfileEmail).requestFocus()
                showTypedMessage(findViewById(R.id.regProfileEmail),
                    getString(R.string.enter_valid_email),
                    MessageType.WARNING
                )
                return false
            }
        }
        if (!CurrencyFormatter.isValidMobile(findViewById<AppCompatEditText>(R.id.regProfilePhone).text.toString())) {
            findViewById<AppCompatEditText>(R.id.regProfilePhone).requestFocus()
            showTypedMessage(findViewById(R.id.regProfilePhone),
                getString(R.string.enter_valid_mob),
                MessageType.WARNING
            )
            return false
        }
        // Each password field is checked on its own first, and equality is compared afterwards. An
        // invalid confirmation is therefore reported as a format problem before any mismatch.
        if (!CurrencyFormatter.isValidPassword(findViewById<AppCompatEditText>(R.id.regNewPass).text.toString())) {
            findViewById<AppCompatEditText>(R.id.regNewPass).requestFocus()
            showTypedMessage(findViewById(R.id.regNewPass),
                getString(R.string.password_validation_8_16),
                MessageType.WARNING
            )
            return false
        }
        if (!CurrencyFormatter.isValidPassword(findViewById<AppCompatEditText>(R.id.regNewConfirmPass).text.toString())) {
            findViewById<AppCompatEditText>(R.id.regNewConfirmPass).requestFocus()
            showTypedMessage(findViewById(R.id.regNewConfirmPass),
                getString(R.string.password_validation_8_16),
                MessageType.WARNING
            )
            return false
        }
        val newPassword =
            findViewById<AppCompatEditText>(R.id.regNewPass).text.toString()
        val confirmPassword =
            findViewById<AppCompatEditText>(R.id.regNewConfirmPass).text.toString()
        if (newPassword != confirmPassword) {
            findViewById<AppCompatEditText>(R.id.regNewConfirmPass).requestFocus()
            showTypedMessage(findViewById(R.id.regNewConfirmPass),
                getString(R.string.password_not_matched),
                MessageType.WARNING
            )
            return false
        }

        if (findViewById<RadioButton>(R.id.radioCar).isChecked) {
            // Position below zero means the spinner has no selection at all, for example when its
            // adapter is empty.
            if (findViewById<AppCompatSpinner>(R.id.spinnerCarModel).selectedItemPosition < 0) {
                findViewById<AppCompatSpinner>(R.id.spinnerCarModel).requestFocus()
                showTypedMessage(findViewById(R.id.spinnerCarModel),
                    getString(R.string.select_car_model),
                    MessageType.WARNING
                )
                return false
            }
            if (!CurrencyFormatter.isValidName(findViewById<AppCompatEditText>(R.id.regProfileCarColor).text.toString())) {
                findViewById<AppCompatEditText>(R.id.regProfileCarColor).requestFocus()
                showTypedMessage(findViewById(R.id.regProfileCarColor),
                    getString(R.string.enter_car_color),
                    MessageType.WARNING
                )
                return false
            }
            // Uses <= 0 rather than < 0 because position 0 is the "car year" placeholder added in
            // onCreate, which does not count as a choice.
            if (findViewById<AppCompatSpinner>(R.id.spinnerCarYear).selectedItemPosition <= 0) {
                findViewById<AppCompatSpinner>(R.id.spinnerCarYear).requestFocus()
                showTypedMessage(findViewById(R.id.spinnerCarYear),
                    getString(R.string.select_car_year),
                    MessageType.WARNING
                )
                return false
            }
        }
        if (!CurrencyFormatter.isValidName(findViewById<AppCompatEditText>(R.id.regProfileCarNumber).text.toString())) {
            findViewById<AppCompatEditText>(R.id.regProfileCarNumber).requestFocus()
            showTypedMessage(findViewById(R.id.regProfileCarNumber),
                getString(R.string.enter_valid_car_number),
                MessageType.WARNING
            )
            return false
        }
        if (!findViewById<MaterialCheckBox>(R.id.checkboxTerms).isChecked) {
            showTypedMessage(findViewById(R.id.checkboxTerms),
                getString(R.string.agreeToTerms),
                MessageType.WARNING
            )
            return false
        }
        // A document blocks sign-up only when isMandatory is exactly the string "1" and no local
        // file was picked. Optional documents may stay empty.
        for (i in documents) {
            if (i.isMandatory == "1") {
                if (i.documentLocalFilePath.isEmpty()) {
                    showTypedMessage(findViewById(R.id.regProfileFName),
                        getString(R.string.pls_select_documents),
                        MessageType.WARNING
                    )
                    return false
                }
            }
        }
        return true
    }

    /**
     * Runs validation, then builds the multipart parts and hands them to userAuthViewModel.signUp.
     * The outcome comes back through signUpState, which onCreate observes. Any exception while
     * building the parts is printed and signUp is not called. A failed validation simply returns,
     * because validateInputs already showed its message.
     */
    fun submitSignUp() {
        try {
            if (validateInputs()) {
                val params = ArrayList<MultipartBody.Part>()
                var typeId = ""
                var countDocType = 0
                // Only documents with a path are sent, and the index in vFilePath[n] counts
                // attached files only. For example, ids 3 (attached), 5 (none) and 7 (attached)
                // give vFilePath[0] for 3, vFilePath[1] for 7, and vDocType "3,7", so file order
                // and id order line up.
                for (i in documents) {
                    if (i.documentLocalFilePath.isNotEmpty()) {
                        val documentFile = File(i.documentLocalFilePath)
                        params.add(
                            MultipartBody.Part.createFormData(
                                "vFilePath[$countDocType]",
                                documentFile.name,
                                documentFile.asRequestBody("*/*".toMediaTypeOrNull())
                            )
                        )
                        if (typeId.isEmpty()) {
                            typeId += i.id
                        } else {
                            typeId += "," + i.id
                        }
                        countDocType++
                    }
                }
                // vDocType is left out entirely when no document file was attached.
                if (typeId.isNotEmpty()) {
                    params.add(
                        MultipartBody.Part.createFormData(
                            "vDocType",
                            typeId
                        )
                    )
                }
                params.add(
                    MultipartBody.Part.createFormData(
                        "vFirstName",
                        findViewById<AppCompatEditText>(R.id.regProfileFName).text.toString()
                            .trim()
                    )
                )
                params.add(
                    MultipartBody.Part.createFormData(
                        "vLastName",
                        findViewById<AppCompatEditText>(R.id.regProfileLName).text.toString()
                            .trim()
                    )
                )
                // Indexes AppInfo.countries with the spinner position. This works because the
                // country spinner's adapter in onCreate is built over that same list, so positions
                // match.
                params.add(
                    MultipartBody.Part.createFormData(
                        "vCountryCode",
                        AppInfo.countries[findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).selectedItemPosition].dialCode
                    )
                )
                params.add(
                    MultipartBody.Part.createFormData(
                        "vCountryISOCode",
                        AppInfo.countries[findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).selectedItemPosition].code
                    )
                )
                params.add(
                    MultipartBody.Part.createFormData(
                        "nMobileNo",
                        findViewById<AppCompatEditText>(R.id.regProfilePhone).text.toString()
                            .trim()
                    )
                )
                params.add(
                    MultipartBody.Part.createFormData(
                        "vEmail",
                        findViewById<AppCompatEditText>(R.id.regProfileEmail).text.toString()
                            .trim()
                    )
                )
                // The token written by the FirebaseMessaging callback in onCreate is read back
                // here from the same "AppPreference" file and key. If that callback has not stored
                // a token yet, the default string is sent instead.
                PreferenceHolder.preferences = getSharedPreferences("AppPreference", MODE_PRIVATE)
                params.add(
                    MultipartBody.Part.createFormData(
                        "vPushToken",
                        PreferenceHolder.preferences!!.getString("PUSH_TOKEN", "dgdgdgdgd")!!
                    )
                )
                params.add(
                    MultipartBody.Part.createFormData(
                        "vPassword",
                        findViewById<AppCompatEditText>(R.id.regNewPass).text.toString()
                            .trim()
                    )
                )
                params.add(
                    MultipartBody.Part.createFormData(
                        "vCarNumber",
                        findViewById<AppCompatEditText>(R.id.regProfileCarNumber).text.toString()
                            .trim()
                    )
                )
                // Labeled run block so the return@edited exits only this block after the first
                // matching manufacturer and the rest of the form still gets built. Position 0 is
                // treated as "none", and then nCabCompanyId is not sent.
                run edited@{
                    if (findViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).selectedItemPosition > 0) {
                        for (carCompany in carManufacturers) {
                            if (findViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).selectedItem == carCompany) {
                                params.add(
                                    MultipartBody.Part.createFormData(
                                        "nCabCompanyId",
                                        carCompany.id
                                    )
                                )
                                return@edited
                            }
                        }
                    }
                }
                // Model, year and colour are sent only for the car option, matching the checks in
                // validateInputs. With the moto option these parts are omitted.
                if (findViewById<RadioButton>(R.id.radioCar).isChecked) {
                    // Matches the selected spinner item against the list by equality, not by
                    // position, and stops at the first match. No nCarModelId is sent if nothing
                    // matches.
                    for (carModel in carModels) {
                        if (findViewById<AppCompatSpinner>(R.id.spinnerCarModel).selectedItem == carModel) {
                            params.add(
                                MultipartBody.Part.createFormData(
                                    "nCarModelId",
                                    carModel.id
                                )
                            )
                            break
                        }
                    }
                    // The year is sent as the selected label's text, for example "1980" at
                    // position 1. The placeholder at position 0 is skipped.
                    if (findViewById<AppCompatSpinner>(R.id.spinnerCarYear).selectedItemPosition > 0) {
                        params.add(
                            MultipartBody.Part.createFormData(
                                "nCarYear",
                                findViewById<AppCompatSpinner>(R.id.spinnerCarYear).selectedItem.toString()
                            )
                        )
                    }
                    params.add(
                        MultipartBody.Part.createFormData(
                            "vCarColor",
                            findViewById<AppCompatEditText>(R.id.regProfileCarColor).text.toString()
                                .trim()
                        )
                    )
                }
                params.add(
                    MultipartBody.Part.createFormData(
                        "nLoginDeviceType",
                        "1"
                    )
                )
                params.add(
                    MultipartBody.Part.createFormData(
                        "nAreaId",
                        areaId
                    )
                )
                userAuthViewModel.signUp(params)
            } else {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles the return from the document upload screen. 571 is the same request code used when
     * that screen is started from onClick.
     */
    public override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intentData: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, intentData)
        if (requestCode == 571) {
            when (resultCode) {
                RESULT_OK -> {
                    // Only a RESULT_OK carrying "uploadedDocumentList" replaces the list.
                    // Cancelled or empty results leave the previous documents and their paths
                    // untouched.
                    if (intentData != null && intentData.hasExtra("uploadedDocumentList")) {
                        documents.clear()
                        documents.addAll(
                            intentData.getSerializableExtra("uploadedDocumentList") as ArrayList<DocumentTypeModel>
                        )
                    }
                }
            }
        }
    }

    /**
     * While false, the sign-up button shows a passenger/driver choice dialog instead of
     * submitting. The dialog sets it back to true, so the next press submits.
     */
    var roleChosen = true
    override fun onClick(view: View) {
        // Compares the clicked view with freshly looked-up views, so each branch matches only the
        // widget registered in onCreate.
        when (view) {
            findViewById<TextView>(R.id.btnSignUp) -> {
                if (!roleChosen) {
                    val message = getString(R.string.are_you_pass_or_driver)
                    val passenger = getString(R.string.passenger)
                    val driver = getString(R.string.driver)
                    val dialogHandler = SignUpDialogHandler(this)
                    val alertDialog = AlertDialog.Builder(this).create()
                    // An empty message string leaves the dialog with buttons only.
                    if (message.isNotEmpty()) {
                        alertDialog.setMessage(message)
                    }
                    alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        passenger,
                        ActionTwoClickListener(dialogHandler, alertDialog)
                    )
                    alertDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        driver,
                        NegativeClickListener(dialogHandler, alertDialog)
                    )
                    // The buttons exist only after show(), so the all-caps change has to come
                    // after it or getButton would return null.
                    alertDialog.show()
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isAllCaps = false
                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isAllCaps = false
                    roleChosen = true
                } else {
                    submitSignUp()
                }
            }
            findViewById<TextView>(R.id.txtAlreadyRegistered) -> {
                onBackPressedDispatcher.onBackPressed()
            }
            findViewById<ImageView>(R.id.btnBack) -> {
                onBackPressedDispatcher.onBackPressed()
            }
            // Passes the current list so the upload screen can show what is already picked. An
            // ArrayList is Serializable, so it fits in the extra.
            findViewById<RelativeLayout>(R.id.txtBtnUploadDocuments) -> {
                val intent =
                    Intent(this@SignUpActivityNew, DocumentUploadForFirstTimeActivityNew::class.java)
                intent.putExtra("uploadedDocumentList", documents)
                startActivityForResult(intent, 571)
            }
        }
    }

    /**
     * Sets up the form. The order of setup matters where listeners read the shared lists: the year
     * list is filled before its adapter is set, and the country default is selected after its
     * listener exists.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        hideSystemUi()
        // Asynchronous. On success the token is stored under "PUSH_TOKEN" for submitSignUp, and
        // ApiClient is initialized. On failure nothing is stored.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(
            object : OnCompleteListener<String> {
                override fun onComplete(task: Task<String>) {
                    if (task.isSuccessful) {
                        val result = task.result!!
                        val token = result
                        PreferenceHolder.preferences =
                            this@SignUpActivityNew.getSharedPreferences("AppPreference", MODE_PRIVATE)
                        PreferenceHolder.preferences!!.edit().putString("PUSH_TOKEN", token).apply()
                        ApiClient.initialize(this@SignUpActivityNew)
                    }
                }
            }
        )
        imagePicker = d.j.a.a(this, null, this)
        // Toggles the view's selected state. Selected shows the password as plain text by removing
        // the transformation; unselected masks it again. The confirm field below works the same
        // way.
        findViewById<ImageView>(R.id.imgPass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                v.isSelected = !v.isSelected
                if (!v.isSelected) {
                    findViewById<AppCompatEditText>(R.id.regNewPass).setTransformationMethod(
                        PasswordTransformationMethod()
                    )
                } else {
                    findViewById<AppCompatEditText>(R.id.regNewPass).setTransformationMethod(null)
                }
            }
        })
        findViewById<ImageView>(R.id.imgConfirmPass).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                v.isSelected = !v.isSelected
                if (!v.isSelected) {
                    findViewById<AppCompatEditText>(R.id.regNewConfirmPass).setTransformationMethod(
                        PasswordTransformationMethod()
                    )
                } else {
                    findViewById<AppCompatEditText>(R.id.regNewConfirmPass).setTransformationMethod(null)
                }
            }
        })
        // The list is the placeholder followed by every year from 1980 to the current year, so it
        // has (current year − 1980 + 2) entries. Position 1 is "1980".
        val thisYear = Calendar.getInstance()[Calendar.YEAR]
        carYears.add(getString(R.string.car_year))
        for (year in 1980..thisYear) {
            carYears.add("" + year)
        }
        findViewById<AppCompatSpinner>(R.id.spinnerCarYear).setAdapter(object :
            ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, carYears) {
            // The closed spinner's own text is hidden with zero size and a transparent colour, and
            // the choice is shown in regProfileCarYear by the listener below. getDropDownView is
            // not overridden, so the open list still shows the years.
            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val v = super.getView(
                    position,
                    convertView,
                    parent
                )
                (v as TextView).textSize = 0f
                v.setTextColor(Color.TRANSPARENT)
                return v
            }
        })
        findViewById<AppCompatSpinner>(R.id.spinnerCarYear).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position 0 clears the text and shows the placeholder as a hint, so an
                    // unchosen year looks empty rather than selected.
                    if (position == 0) {
                        findViewById<TextView>(R.id.regProfileCarYear).text = ""
                        findViewById<TextView>(R.id.regProfileCarYear).hint = carYears[position]
                    } else {
                        findViewById<TextView>(R.id.regProfileCarYear).text = carYears[position]
                        findViewById<TextView>(R.id.regProfileCarYear).hint = ""
                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {

                }
            }
        findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).setAdapter(object :
            ArrayAdapter<Country?>(this,
                android.R.layout.simple_spinner_dropdown_item,
                AppInfo.countries) {
            // Same hidden-text trick as the year spinner. The dial code and flag are shown through
            // txtCountryCode and imgCountryFlag instead.
            override fun getView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val v = super.getView(
                    position,
                    convertView,
                    parent
                )
                (v as TextView).textSize = 0f
                v.setTextColor(Color.TRANSPARENT)
                return v
            }
        })
        findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    findViewById<TextView>(R.id.txtCountryCode).text =
                        AppInfo.countries.get(position).dialCode
                    findViewById<ImageView>(R.id.imgCountryFlag).setImageResource(
                        AppInfo.countries.get(
                            position
                        ).flag
                    )
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {

                }
            }
        // Preselects the first country whose code is "US". The selection listener then fills the
        // dial code and flag. If no entry matches, the spinner keeps its default first position.
        for (i in AppInfo.countries.indices) {
            val country = AppInfo.countries.get(i)
            if (country.code.equals("US")) {
                findViewById<AppCompatSpinner>(R.id.spinnerCountryCode).setSelection(i)
                break
            }
        }
        // Both vehicle spinners start disabled; nothing in this method enables them.
        findViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).isEnabled = false
        findViewById<AppCompatSpinner>(R.id.spinnerCarModel).isEnabled = false
        // Each observer is attached only if the LiveData has none yet, which avoids registering a
        // second observer on the same data.
        if (userAuthViewModel.signUpState.hasObservers() == false)
            userAuthViewModel.signUpState.observe(this, SignUpResultObserver(this))
        if (driverViewModel.fareLiveData.hasObservers() == false)
            driverViewModel.fareLiveData.observe(this, AddressCountryObserver(this))
        if (userAuthViewModel.registrationDataState.hasObservers() == false)
            userAuthViewModel.registrationDataState.observe(this, SignUpAreaObserver<ApiResponse>(this))
        if (userAuthViewModel.rideState.hasObservers() == false)
            userAuthViewModel.rideState.observe(this, DocumentListObserver<ApiResponse>(this))
        // Uses the first location fix for two things. It looks up the country code with
        // SignUpStatusHandler, and it requests registration data for those coordinates. Then it
        // stops updates, so later fixes trigger nothing. ApiClient.service must already be set
        // when the fix arrives, or the !! throws.
        startLocationUpdates(true, false) { location ->
            GeoCoder.lookupCountryCode(this@SignUpActivityNew.applicationContext,
                location.latitude,
                location.longitude,
                SignUpStatusHandler(this@SignUpActivityNew))
            val registrationData = ApiClient.service!!.getRegistrationData(
                location.latitude,
                location.longitude)
            // publish a loading state before the registration data request is sent
            val loadingResponse = ApiResponse()
            loadingResponse.setLoading()
            userAuthViewModel.registrationDataState.value = loadingResponse
            registrationData.enqueue(ApiResponseCallback(RegistrationDataCallback(userAuthViewModel)))
            // Stopping inside the callback makes the request happen once per screen, not once per
            // location update.
            stopLocationUpdates()
        }
        val termsRegistered =
            SpannableString(getString(R.string.already_registered_login))
        // Underlines and colours from two characters after the first '?' to the end, which skips
        // the "? ". For "Already registered? Login", '?' is at 18, so the span covers 20 to 25,
        // which is "Login". With no '?', indexOf gives −1 and the span starts at 1.
        termsRegistered.setSpan(
            UnderlineSpan(),
            termsRegistered.indexOf("?") + 2,
            termsRegistered.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        termsRegistered.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
            termsRegistered.indexOf("?") + 2,
            termsRegistered.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.txtAlreadyRegistered).text = termsRegistered
        findViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    // Reads carManufacturers by the spinner position, so that list must have at
                    // least as many entries as the adapter.
                    findViewById<TextView>(R.id.regProfileCarManufacturer).text =
                        carManufacturers.get(position).vName
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {

                }
            }

        // Mirrors the chosen model's name into regProfileCarModel. It relies on carModels matching
        // the model spinner's adapter by position.
        findViewById<AppCompatSpinner>(R.id.spinnerCarModel).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    findViewById<TextView>(R.id.regProfileCarModel).text =
                        carModels[position].vName
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {

                }
            }
        findViewById<TextView>(R.id.btnSignUp).setOnClickListener(this)
        findViewById<TextView>(R.id.txtAlreadyRegistered).setOnClickListener(this)
        findViewById<ImageView>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.txtBtnUploadDocuments).setOnClickListener(this)
        val termsText: Spannable = SpannableString(
            getString(R.string.i_am_agree_with_terms_and_condition_amp_privacy_policy)
        )
        // The clickable ranges are fixed character offsets picked by text length. Under 60
        // characters, the terms span is 16–35 and the privacy span is 38 to the end. Otherwise
        // they are 62–84 and 97–119. The string resource's wording must put the link words at
        // these offsets, and the longer text needs at least 119 characters or setSpan throws.
        if(termsText.length < 60){
            termsText.setSpan(
                UnderlineSpan(),
                16,
                35,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            termsText.setSpan(
                UnderlineSpan(),
                38,
                termsText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            termsText.setSpan(
                SignUpTermsSpan(this),
                16,
                35,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            termsText.setSpan(
                SignUpPrivacySpan(this),
                38,
                termsText.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.checkboxTermsText).text = termsText
        }else{
            termsText.setSpan(
                UnderlineSpan(),
                62,
                84,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            termsText.setSpan(
                UnderlineSpan(),
                97,
                119,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            termsText.setSpan(
                SignUpTermsSpanSecondary(this),
                62,
                84,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            termsText.setSpan(
                SignUpPrivacySpanSecondary(this),
                97,
                119,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<TextView>(R.id.checkboxTermsText).text = termsText
        }

        // LinkMovementMethod is what makes the click spans react to taps. The transparent
        // highlight stops the tapped range from being tinted.
        findViewById<TextView>(R.id.checkboxTermsText).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.checkboxTermsText).highlightColor = Color.TRANSPARENT
        findViewById<RadioGroup>(R.id.radioGroupVehicleModel).setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                    // checkedId is the RadioButton selected
                    when (checkedId) {
                        R.id.radioCar -> {
                            findViewById<LinearLayout>(R.id.viewCarOtherDetails).visibility =
                                View.VISIBLE
                        }

                        R.id.radioMoto -> {
                            findViewById<LinearLayout>(R.id.viewCarOtherDetails).visibility =
                                View.GONE
                        }

                        else -> {}
                    }
                }
            }
        )
    }

    /**
     * Runs the picker's cleanup with the app-specific external "Temp" directory.
     * getExternalFilesDir can return null when shared storage is unavailable, and then the call is
     * skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (imagePicker != null) {
            val file = getExternalFilesDir("Temp")
            if (file != null) {
                imagePicker!!.a(file)
            }
        }
    }

    companion object {
        const val DEFAULT_INT: Int = 0
    }
}
