/*
 * Shows and edits a driver's profile: the form is filled from a UserModel, checked on submit and
 * sent as multipart form data through AccountViewModel. onViewCreated wires three spinners,
 * registers LiveData observers and requests the car manufacturer list; that list's observer then
 * asks for the profile, so populateUserProfile can select the driver's manufacturer. Profile and
 * update responses are stored under "USER_SESSION" and the form is refilled through
 * getSessionUser(). A cropped image from onActivityResult waits in selectedProfileFile for the
 * next submit, and a changed app language restarts the activity in the new locale.
 */
package app.trip.ui

import android.content.Context
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.crop.intent.CropImageBuilderHolder
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ResponseStatus
import app.ui.feedback.AppInfo
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.DateFormatter
import app.ui.feedback.SnackbarHelper.MessageType
import app.ui.feedback.PreferenceHolder
import app.ui.feedback.disableViewTree
import app.ui.feedback.replaceFragment
import app.viewmodel.AccountViewModel
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.CarManufacturerModel
import com.app.pickapp.driver.models.UserModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.Locale

/**
 * Views are fetched through requireViewById, which caches them until onDestroyView;
 * populateUserProfile may run several times for one view, after each load, update or error
 * response.
 */
class ProfileFragment : BaseAppFragment() {

    /**
     * Image file produced by the crop flow in onActivityResult; while it is null, submit sends no
     * image part.
     */
    private var selectedProfileFile: File? = null

    // Views looked up by id, kept until the fragment's view is destroyed
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the same instance and its
     * LiveData outlive view recreation for as long as the fragment lives.
     */
    val userAuthViewModel: AccountViewModel by lazy {
        ViewModelProvider(this).get(AccountViewModel::class.java)
    }

    /**
     * Lazy because getString needs an attached context. Index 0 is the placeholder entry with id
     * "0". The same list instance is handed to the spinner's ArrayAdapter, so the earningsState
     * observer refills it in place and only needs notifyDataSetChanged.
     */
    val carManufacturerList: ArrayList<CarManufacturerModel> by lazy {
        arrayListOf(CarManufacturerModel(getString(R.string.selectCab), "0"))
    }

    /**
     * Looks up the id in the current view once and caches only hits, so a miss is tried again on
     * the next call. The cast is unchecked: the caller's type argument must match the real view
     * class, or a ClassCastException appears where the result is used.
     */
    fun <T : View> requireViewById(id: Int): T {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        @Suppress("UNCHECKED_CAST")
        return cachedView as T
    }

    /**
     * Copies a UserModel into the form and, when its language differs from the stored one,
     * switches the app locale and recreates the activity. Spinners are selected by matching the
     * model's codes and names against their lists, so the manufacturer list must already be filled
     * for that match to succeed.
     */
    fun populateUserProfile(model: UserModel) {
        Glide
            .with(this)
            .load(model.vImagePath)
            .placeholder(R.drawable.ic_dummy_user)
            .apply(RequestOptions().transform(CircleCrop()))
            .into(requireViewById<ImageView>(R.id.imgProfile))
        requireViewById<AppCompatEditText>(R.id.edtProfileFName).setText(model.vFirstName)
        requireViewById<AppCompatEditText>(R.id.edtProfileLName).setText(model.vLastName)
        requireViewById<AppCompatEditText>(R.id.edtProfilePhone).setText(model.nMobileNo)
        requireViewById<AppCompatEditText>(R.id.edtProfileEmail).setText(model.vEmail)
        requireViewById<AppCompatEditText>(R.id.edtProfileAccNumber).setText(model.vAccountNumber)
        requireViewById<AppCompatEditText>(R.id.edtProfileDniNumber).setText(model.vDNINumber)
        requireViewById<AppCompatEditText>(R.id.edtProfileBankName).setText(model.vBankName)
        // Verification flags are compared with the string "1"; any other value, including an empty
        // one, shows the not-verified text in yellow, while "1" uses the primary color.
        requireViewById<TextView>(R.id.txtVerifiedPhone).text =
            if (model.isMobileVerified == "1") {
                requireViewById<TextView>(R.id.txtVerifiedPhone).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                getString(R.string.verified)
            } else {
                requireViewById<TextView>(R.id.txtVerifiedPhone).setTextColor(ContextCompat.getColor(requireContext(), R.color.yellow))
                getString(R.string.notVerified)
            }
        requireViewById<TextView>(R.id.txtVerifiedEmail).text =
            if (model.isEmailVerified == "1") {
                requireViewById<TextView>(R.id.txtVerifiedEmail).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                getString(R.string.verified)
            } else {
                requireViewById<TextView>(R.id.txtVerifiedEmail).setTextColor(ContextCompat.getColor(requireContext(), R.color.yellow))
                getString(R.string.notVerified)
            }
        // The country spinner is matched by ISO code; with no match it keeps its current
        // selection.
        for (country in AppInfo.countries.withIndex()) {
            if (country.value.code == model.vCountryISOCode) {
                requireViewById<AppCompatSpinner>(R.id.spinnerCountryCode).setSelection(country.index)
                break
            }
        }
        // Names are compared ignoring case, so "abc" selects an entry named "ABC"; with no match
        // the current selection is kept.
        for (manufacturer in carManufacturerList.withIndex()) {
            if (manufacturer.value.vName.equals(model.vCarManufacturer, true)) {
                requireViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).setSelection(manufacturer.index)
                break
            }
        }
        // There is no break here, so if several languages share the code, the last one is
        // selected.
        AppInfo.languages.withIndex().forEach {
            if (model.vAppLanguage == it.value.languageCode) {
                requireViewById<AppCompatSpinner>(R.id.spinnerAppLanguage).setSelection(it.index)
            }
        }
        // Joins up to three cab types with newlines and skips the empty ones: with "A", "" and "C"
        // the text is A and C on two lines. When all three are empty, the car type row is hidden.
        val stringBuilder = StringBuilder()
        if (model.vCabType.isNotEmpty()) {
            stringBuilder.append(model.vCabType)
        }
        if (model.vCabTypeTwo.isNotEmpty()) {
            stringBuilder.append("\n" + model.vCabTypeTwo)
        }
        if (model.vCabTypeThree.isNotEmpty()) {
            stringBuilder.append("\n" + model.vCabTypeThree)
        }
        requireViewById<TextView>(R.id.txtCarType).text = stringBuilder
        if (stringBuilder.isEmpty()) {
            requireViewById<LinearLayout>(R.id.carTypeView).visibility = View.GONE
        } else {
            requireViewById<LinearLayout>(R.id.carTypeView).visibility = View.VISIBLE
        }
        requireViewById<TextView>(R.id.txtCarModel).text = model.vCarModel
        // Uppercased with Locale.ENGLISH, so the result does not depend on the device locale's
        // casing rules.
        requireViewById<TextView>(R.id.txtCarNumber).text = model.vCarNumber.uppercase(Locale.ENGLISH)
        // An empty wallet string is shown as a formatted zero; otherwise it is parsed as a double
        // and formatted with the model's conversion rate.
        requireViewById<TextView>(R.id.txtWalletAmount).text = when (model.dWallets.isEmpty()) {
            true -> CurrencyFormatter.formatAmount(0.0, "", model.dConversionRate)
            false -> CurrencyFormatter.formatAmount(model.dWallets.toDouble(), "", model.dConversionRate)
        }

        // The detail view, hidden in onViewCreated, is shown only now that every field is filled.
        requireViewById<LinearLayout>(R.id.profileDetailView).visibility = View.VISIBLE
        (requireActivity() as MainActivity).updateUserInfo(model)
        val context = requireContext()
        // When no language has been stored yet, the first entry of AppInfo.languages counts as the
        // current one.
        val defaultLanguageCode = AppInfo.languages[0].languageCode
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        val apiLanguageCode = PreferenceHolder.preferences!!.getString("APK_LANGUAGE_CODE", defaultLanguageCode)!!
        // Returning when the stored code already matches keeps the recreation below from
        // repeating: after recreate the profile loads again, finds the new code stored and stops
        // here.
        if (apiLanguageCode == model.vAppLanguage) {
            return
        }
        // Store the user's language and apply it as the app locale
        val languageCode = model.vAppLanguage
        // The new code is saved first and then set on AppInfo, DateFormatter and the JVM default
        // locale, so code running after the restart reads the same language.
        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences!!.edit().putString("APK_LANGUAGE_CODE", languageCode).apply()
        AppInfo.languageCode = languageCode
        DateFormatter.locale = Locale(languageCode)
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        context.createConfigurationContext(configuration)
        // The API client is reset and initialized again only after the new language has been
        // stored.
        ApiClient.reset()
        ApiClient.initialize(requireContext())
        // Every back stack entry is popped before recreate, so the recreated activity starts
        // without them; the block is skipped when the fragment has no activity.
        if (activity != null) {
            with(requireActivity()) {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                recreate()
            }
        }
    }

    /**
     * The order here matters: adapters and listeners are set before any data arrives, observers
     * are registered before loadCarManufacturers starts the load chain, and the detail view stays
     * hidden until populateUserProfile shows it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireViewById<LinearLayout>(R.id.profileDetailView).visibility = View.GONE
        requireViewById<RelativeLayout>(R.id.mobileView).disableViewTree()
        requireViewById<RelativeLayout>(R.id.firstNameView).disableViewTree()
        requireViewById<RelativeLayout>(R.id.lastNameView).disableViewTree()
        // CountryAdapter hides the spinner's own text, so the chosen country is shown through the
        // dial code and flag views that this listener sets.
        requireViewById<AppCompatSpinner>(R.id.spinnerCountryCode).adapter =
            CountryAdapter(requireContext(), AppInfo.countries)
        requireViewById<AppCompatSpinner>(R.id.spinnerCountryCode).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View?,
                    pos: Int,
                    l: Long
                ) {
                    // pos indexes AppInfo.countries directly, which works because the adapter was
                    // built from that same array.
                    requireViewById<TextView>(R.id.txtCountryCode).text =
                        AppInfo.countries[pos].dialCode
                    requireViewById<ImageView>(R.id.imgCountryFlag).setImageResource(
                        AppInfo.countries[pos].flag
                    )
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        // Validation checks the fields in order and stops at the first failure, focusing that
        // field and showing a warning; the multipart request is built only when every check
        // passes.
        requireViewById<TextView>(R.id.btnUpdateProfile).setOnClickListener {
            var lValid = false
            when {
                requireViewById<AppCompatEditText>(R.id.edtProfileFName).getText().toString().isEmpty() -> {
                    requireViewById<AppCompatEditText>(R.id.edtProfileFName).requestFocus()
                    this@ProfileFragment.showSnackbar(requireViewById<AppCompatEditText>(R.id.edtProfileFName), getString(R.string.enter_valid_f_name), MessageType.WARNING)
                }
                requireViewById<AppCompatEditText>(R.id.edtProfileLName).getText().toString().isEmpty() -> {
                    requireViewById<AppCompatEditText>(R.id.edtProfileLName).requestFocus()
                    this@ProfileFragment.showSnackbar(requireViewById<AppCompatEditText>(R.id.edtProfileLName), getString(R.string.enter_valid_l_name), MessageType.WARNING)
                }
                // Email is optional: an empty or blank field passes, and a non-blank one must
                // match Patterns.EMAIL_ADDRESS.
                requireViewById<AppCompatEditText>(R.id.edtProfileEmail).getText().toString().trim().isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(
                    requireViewById<AppCompatEditText>(R.id.edtProfileEmail).getText().toString()).matches() -> {
                    requireViewById<AppCompatEditText>(R.id.edtProfileEmail).requestFocus()
                    this@ProfileFragment.showSnackbar(requireViewById<AppCompatEditText>(R.id.edtProfileEmail), getString(R.string.enter_valid_email), MessageType.WARNING)
                }
                // Phone must be non-empty, match Patterns.PHONE and be at least 8 characters long,
                // so a 7-digit number such as 1234567 is rejected.
                requireViewById<AppCompatEditText>(R.id.edtProfilePhone).getText().toString().let {
                    TextUtils.isEmpty(it) || !Patterns.PHONE.matcher(it).matches() || it.length < 8
                } -> {
                    requireViewById<AppCompatEditText>(R.id.edtProfilePhone).requestFocus()
                    this@ProfileFragment.showSnackbar(requireViewById<AppCompatEditText>(R.id.edtProfilePhone), getString(R.string.enter_valid_mob), MessageType.WARNING)
                }
                else -> lValid = true
            }
            if (lValid) {
                val multiPart = ArrayList<MultipartBody.Part>()
                // The image part is added only when a cropped file exists. Its name is a timestamp
                // plus the file's extension: a path ending in crop.jpg becomes dinki_<millis>.jpg,
                // and a path with no dot gives a name ending in a bare dot.
                selectedProfileFile?.let {
                    val fileName = "dinki_${System.currentTimeMillis()}." + it.path.substringAfterLast('.', "")
                    multiPart.add(
                        MultipartBody.Part.createFormData(
                            "vImagePath",
                            fileName, it.asRequestBody("image/*".toMediaTypeOrNull())
                        )
                    )
                }
                multiPart.add(MultipartBody.Part.createFormData("vFirstName", requireViewById<AppCompatEditText>(R.id.edtProfileFName).getText().toString().trim()))
                multiPart.add(MultipartBody.Part.createFormData("vLastName", requireViewById<AppCompatEditText>(R.id.edtProfileLName).getText().toString().trim()))
                // The language code is read from AppInfo.languages at the spinner's position,
                // whichever list the spinner's adapter was built from.
                multiPart.add(MultipartBody.Part.createFormData("vAppLanguage", AppInfo.languages[requireViewById<AppCompatSpinner>(
                    R.id.spinnerAppLanguage).selectedItemPosition].languageCode))
                multiPart.add(MultipartBody.Part.createFormData("vEmail", requireViewById<AppCompatEditText>(R.id.edtProfileEmail).getText().toString().trim()))
                multiPart.add(MultipartBody.Part.createFormData("vAccountNumber", requireViewById<AppCompatEditText>(R.id.edtProfileAccNumber).getText().toString().trim()))
                multiPart.add(MultipartBody.Part.createFormData("vDNINumber", requireViewById<AppCompatEditText>(R.id.edtProfileDniNumber).getText().toString().trim()))
                multiPart.add(MultipartBody.Part.createFormData("vBankName", requireViewById<AppCompatEditText>(R.id.edtProfileBankName).getText().toString().trim()))
                // A position of -1 means nothing is selected, and then no company id is sent.
                // Otherwise the selected item is matched by equality against the list and its id
                // is sent, so the placeholder sends "0".
                if (requireViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).selectedItemPosition >= 0) {
                    for (manufacturer in carManufacturerList) {
                        if (requireViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).selectedItem == manufacturer) {
                            multiPart.add(MultipartBody.Part.createFormData("nCabCompanyId", manufacturer.id))
                            break
                        }
                    }
                }
                userAuthViewModel.editUserModelProfile(multiPart)
            }
        }

        // Camera permission is asked first; only when it is granted is the location request made,
        // passing a ProfileCropPermissionHandler built on this fragment.
        requireViewById<ImageView>(R.id.btnChooseProfile).setOnClickListener {
            (activity as BaseActivity).requestCameraPermission {
                if (it) {
                    (activity as BaseActivity).requestLocationPermission(ProfileCropPermissionHandler(this@ProfileFragment))
                }
            }

        }
        // Opens DocumentUploadFragment in fragment_container and hands it the session user's
        // documents under "KEY_DOCUMENT_LIST".
        requireViewById<TextView>(R.id.txtBtnDocuments).setOnClickListener {
            requireActivity().replaceFragment(DocumentUploadFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("KEY_DOCUMENT_LIST", this@ProfileFragment.getSessionUser().documents)
                }
            }, R.id.fragment_container, true)
        }
        // The hasActiveObservers guard avoids a second registration while one is active. Observers
        // are tied to viewLifecycleOwner, so they are dropped when the view is destroyed and
        // registered again for the next view.
        if (!userAuthViewModel.profileState.hasActiveObservers()) {
            userAuthViewModel.profileState.observe(viewLifecycleOwner) {
                when (it?.status) {
                    ResponseStatus.LOADING -> {
                        val message = getString(R.string.pls_wait)
                        showMessageDialog(message, false)
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissProgressDialog()
                        val context = requireContext()
                        // The server data is parsed into a UserModel and saved as JSON under
                        // "USER_SESSION" in "AppPreference", and then the form is refilled through
                        // getSessionUser().
                        val model = Gson().fromJson(it.data, UserModelTypeToken().type) as UserModel
                        // Store the returned user as the session user
                        val sessionJson = Gson().toJson(model)
                        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                        val editor = PreferenceHolder.preferences!!.edit()
                        editor.putString("USER_SESSION", sessionJson)
                        editor.apply()
                        populateUserProfile(getSessionUser())
                    }

                    // On failure the button is enabled again and the form is refilled from the
                    // stored session user, which replaces anything typed since the last
                    // population.
                    ResponseStatus.ERROR -> {
                        requireViewById<TextView>(R.id.btnUpdateProfile).isEnabled = true
                        dismissProgressDialog()
                        this@ProfileFragment.showSnackbar(
                            requireViewById<TextView>(R.id.btnUpdateProfile),
                            it.message,
                            MessageType.ERROR
                        )
                        populateUserProfile(getSessionUser())
                    }

                    ResponseStatus.NO_INTERNET -> {
                        requireViewById<TextView>(R.id.btnUpdateProfile).isEnabled = true
                        dismissProgressDialog()
                        this@ProfileFragment.showSnackbar(
                            requireViewById<TextView>(R.id.btnUpdateProfile),
                            getString(R.string.no_internet),
                            MessageType.ERROR
                        )
                        populateUserProfile(getSessionUser())
                    }

                    // An expired session dismisses the dialog and calls logout() without showing a
                    // message.
                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissProgressDialog()
                        logout()
                    }

                    else -> {}
                }
            }
        }

        // Update results: success shows the server message, stores the returned user in the same
        // way as the profile observer and refills the form; errors enable the button again but
        // leave the typed values in place.
        if (!userAuthViewModel.documentState.hasActiveObservers()) {
            userAuthViewModel.documentState.observe(viewLifecycleOwner) {
                when (it?.status) {
                    ResponseStatus.LOADING -> {
                        val message = getString(R.string.updating_profile)
                        showMessageDialog(message, false)
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissProgressDialog()
                        this@ProfileFragment.showSnackbar(
                            requireViewById<TextView>(R.id.btnUpdateProfile),
                            it.message,
                            MessageType.SUCCESS
                        )
                        val context = requireContext()
                        val model = Gson().fromJson(it.data, UserProfileTypeToken().type) as UserModel
                        // Store the returned user as the session user
                        val sessionJson = Gson().toJson(model)
                        PreferenceHolder.preferences = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
                        val editor = PreferenceHolder.preferences!!.edit()
                        editor.putString("USER_SESSION", sessionJson)
                        editor.apply()
                        populateUserProfile(getSessionUser())
                        // An unverified mobile ("0") gets a warning, and 1500 ms later a
                        // VerifyOtpRunnable for this fragment runs through a Handler on the
                        // current thread's looper.
                        if (getSessionUser().isMobileVerified == "0") {
                            this@ProfileFragment.showSnackbar(
                                requireViewById<TextView>(R.id.btnUpdateProfile),
                                getString(R.string.pls_verify_mob_number),
                                MessageType.WARNING
                            )
                            Handler().postDelayed(VerifyOtpRunnable(this@ProfileFragment), 1500)
                        }
                    }

                    ResponseStatus.ERROR -> {
                        requireViewById<TextView>(R.id.btnUpdateProfile).isEnabled = true
                        dismissProgressDialog()
                        this@ProfileFragment.showSnackbar(
                            requireViewById<TextView>(R.id.btnUpdateProfile),
                            it.message,
                            MessageType.ERROR
                        )
                    }

                    ResponseStatus.NO_INTERNET -> {
                        requireViewById<TextView>(R.id.btnUpdateProfile).isEnabled = true
                        dismissProgressDialog()
                        this@ProfileFragment.showSnackbar(
                            requireViewById<TextView>(R.id.btnUpdateProfile),
                            getString(R.string.no_internet),
                            MessageType.ERROR
                        )
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissProgressDialog()
                        logout()
                    }

                    else -> {}
                }
            }
        }

        // Same pattern as the country spinner: the adapter hides its own text, and the listener
        // writes the chosen manufacturer's name to a separate view.
        requireViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).adapter =
            CarManufacturerAdapter(requireContext(), carManufacturerList)
        requireViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>, view: View?, i: Int, l: Long
                ) {
                    requireViewById<TextView>(R.id.regProfileCarManufacturer).text = carManufacturerList[i].vName
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }

        // This observer handles the manufacturer list. Success, error and no-internet results all
        // call loadUserProfile afterwards, so the profile is always matched against whatever list
        // is current.
        if (!userAuthViewModel.earningsState.hasActiveObservers()) {
            userAuthViewModel.earningsState.observe(viewLifecycleOwner) {
                when (it?.status) {
                    ResponseStatus.LOADING -> {
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissProgressDialog()
                        // Clearing the list and adding the placeholder again before addAll keeps
                        // the placeholder at index 0, as populateUserProfile and submit expect.
                        carManufacturerList.clear()
                        carManufacturerList.add(CarManufacturerModel(getString(R.string.selectCab), "0"))
                        @Suppress("UNCHECKED_CAST")
                        carManufacturerList.addAll(Gson().fromJson(it.data, CarManufacturerListType().type)
                                as Collection<CarManufacturerModel>)
                        (requireViewById<AppCompatSpinner>(R.id.spinnerCarManufacturer).adapter as ArrayAdapter<*>).notifyDataSetChanged()
                        userAuthViewModel.loadUserProfile()
                    }

                    ResponseStatus.ERROR -> {
                        dismissProgressDialog()
                        this@ProfileFragment.showSnackbar(
                            requireViewById<TextView>(R.id.btnUpdateProfile),
                            it.message,
                            MessageType.ERROR
                        )
                        userAuthViewModel.loadUserProfile()
                    }

                    ResponseStatus.NO_INTERNET -> {
                        dismissProgressDialog()
                        this@ProfileFragment.showSnackbar(
                            requireViewById<TextView>(R.id.btnUpdateProfile),
                            it.message,
                            MessageType.ERROR
                        )
                        userAuthViewModel.loadUserProfile()
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissProgressDialog()
                        logout()
                    }

                    else -> {}
                }
            }
        }
        // Starts the chain: the manufacturer list is requested first, and its observer above then
        // requests the profile.
        userAuthViewModel.loadCarManufacturers()
        // The language list is chosen by the length of the update button's label: more than six
        // characters uses AppInfo.languages, and six or fewer uses AppInfo.fallbackLanguages. The
        // listener below repeats the test, so the index it gets is read from the same list.
        if (requireViewById<TextView>(R.id.btnUpdateProfile).text.toString().length > 6) {
            requireViewById<AppCompatSpinner>(R.id.spinnerAppLanguage).adapter =
                AppLanguageAdapter(requireContext(), AppInfo.languages)
        } else {
            requireViewById<AppCompatSpinner>(R.id.spinnerAppLanguage).adapter =
                AppLanguageAdapter(requireContext(), AppInfo.fallbackLanguages)
        }
        requireViewById<AppCompatSpinner>(R.id.spinnerAppLanguage).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>, view: View?, i: Int, l: Long
                ) {
                    if (requireViewById<TextView>(R.id.btnUpdateProfile).text.toString().length > 6) {
                        requireViewById<TextView>(R.id.txtAppLanguage).text =
                            AppInfo.languages[i].language
                    } else {
                        requireViewById<TextView>(R.id.txtAppLanguage).text =
                            AppInfo.fallbackLanguages[i].language
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {}
            }
    }

    /**
     * RESULT_OK results are handled, and the crop's error code 204. Code 341 refills the form from
     * the stored session user.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other result code, such as RESULT_CANCELED, is ignored for every request code,
        // including 341.
        if (resultCode == Activity.RESULT_OK || resultCode == 204) {
            when (requestCode) {
                // Cropped profile image
                203 -> {
                    // A null result from getActivityResult ends handling and leaves the current
                    // image untouched.
                    val result = CropImageBuilderHolder.getActivityResult(data) ?: return
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            if (result.isSuccessful) {
                                // Keeping the file lets the next submit upload it; the preview
                                // loads the cropped content with a circle crop, like the profile
                                // image in populateUserProfile.
                                selectedProfileFile = File(result.getUriFilePath(requireContext(), false)!!)
                                Glide
                                    .with(this)
                                    .load(result.uriContent)
                                    .placeholder(R.drawable.ic_user)
                                    .apply(RequestOptions().transform(CircleCrop()))
                                    .into(requireViewById<ImageView>(R.id.imgProfile))
                            }
                        }

                        204 -> {
                            val exception = result.error
                            // If showing the error fails, including when the error or its message
                            // is null, the exception is dropped and nothing is shown.
                            try {
                                this@ProfileFragment.showSnackbar(
                                    requireViewById<TextView>(R.id.btnUpdateProfile),
                                    exception?.message!!,
                                    MessageType.ERROR
                                )
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                }

                341 -> {
                    populateUserProfile(getSessionUser())
                }
            }
        }
    }

    /**
     * Inflates without attaching; the fragment manager adds the view to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_menu_profile, container, false)

    /**
     * Clearing the cache after the view is destroyed stops requireViewById from returning views of
     * the old hierarchy when the fragment gets a new view, for example on return from the back
     * stack.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

}
