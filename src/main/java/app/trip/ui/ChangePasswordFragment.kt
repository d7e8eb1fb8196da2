/*
 * Lets the user replace their password. A click on the update button hides the keyboard and checks
 * the three fields in a fixed order. It stops at the first failure with a warning snackbar, and
 * only when every check passes does it send the old and new passwords through the API client.
 * Progress comes back through the ViewModel's changePasswordState LiveData, whose observer shows a
 * progress dialog while loading, then dismisses it and reports success, error, lost connection or
 * an expired session. Three eye icons toggle masking on their matching fields, and every view is
 * looked up on demand from requireView().
 */
package app.trip.ui

import android.app.Activity
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.feedback.SnackbarHelper
import app.ui.feedback.isValidPassword
import app.viewmodel.AccountViewModel
import app.viewmodel.ChangePasswordCallback
import com.app.pickapp.driver.R

/**
 * Validates the three password fields, sends the change request, and reports its progress and
 * outcome through the ViewModel's changePasswordState.
 */
class ChangePasswordFragment : BaseAppFragment() {


    /**
     * ViewModelProvider(this) scopes the ViewModel to this fragment, so changePasswordState
     * outlives configuration changes but not the fragment; lazy delays creation until first use in
     * onViewCreated.
     */
    private val viewModel: AccountViewModel by lazy {
        ViewModelProvider(this).get(AccountViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_menu_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireView() only succeeds after onCreateView has returned a view; the observer below
        // looks up the same id again rather than sharing this variable.
        var tvUpdatePassword = requireView().findViewById<TextView>(R.id.btnUpdatePassword)

        tvUpdatePassword!!.setOnClickListener {
            // The keyboard is closed first, so it is already down when any snackbar or progress
            // dialog appears.
            val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(tvUpdatePassword!!.windowToken, 0)

            val edtOldPass = requireView().findViewById<AppCompatEditText>(R.id.edtOldPass)
            val edtNewPass = requireView().findViewById<AppCompatEditText>(R.id.edtNewPass)
            val edtRetypeNewPass = requireView().findViewById<AppCompatEditText>(R.id.edtRetypeNewPass)
            // isVerified is set only in the else branch, so the request goes out only when every
            // check passes; messageType stays WARNING for all validation messages.
            var isVerified = false
            var messageType = SnackbarHelper.MessageType.WARNING

            // Only the first true branch runs, so the user sees one message at a time. For
            // example, an empty old field together with a mismatched confirmation reports only the
            // empty old field.
            when {
                // Emptiness is judged on trimmed text, so "   " counts as empty, while
                // isValidPassword on the next branch receives the untrimmed text.
                edtOldPass!!.text.toString().trim().isEmpty() -> {
                    edtOldPass.requestFocus()
                    showSnackbar(
                        edtOldPass,
                        getString(R.string.enter_valid_old_password),
                        messageType
                    )

                }

                !edtOldPass.text.toString().isValidPassword() -> {
                    edtOldPass.requestFocus()
                    showSnackbar(
                        edtOldPass,
                        getString(R.string.password_validation_8_16),
                        messageType
                    )
                }

                edtNewPass!!.text.toString().trim().isEmpty() -> {
                    edtNewPass.requestFocus()
                    showSnackbar(
                        edtNewPass,
                        getString(R.string.enter_valid_new_password),
                        messageType
                    )
                }

                !edtNewPass.text.toString().isValidPassword() -> {
                    edtNewPass.requestFocus()
                    showSnackbar(
                        edtNewPass,
                        getString(R.string.password_validation_8_16),
                        messageType
                    )
                }

                edtRetypeNewPass!!.text.toString().trim().isEmpty() -> {
                    edtRetypeNewPass.requestFocus()
                    showSnackbar(
                        edtRetypeNewPass,
                        getString(R.string.confirmPassword),
                        messageType
                    )
                }

                !edtRetypeNewPass.text.toString().isValidPassword() -> {
                    edtRetypeNewPass.requestFocus()
                    showSnackbar(
                        edtRetypeNewPass,
                        getString(R.string.password_validation_8_16),
                        messageType
                    )
                }

                // The match check compares trimmed values, so "abc12345 " and "abc12345" pass
                // here; unlike the other branches, this one requests no focus.
                edtNewPass.text.toString().trim() != edtRetypeNewPass.text.toString()
                    .trim() -> {
                    showSnackbar(
                        edtRetypeNewPass,
                        getString(R.string.password_not_matched),
                        messageType
                    )
                }

                else -> {
                    isVerified = true
                }
            }

            if (isVerified) {
                // The texts are read without trimming, exactly as typed.
                val vOldPassword = edtOldPass.text.toString()
                val vNewPassword = edtNewPass.text.toString()
                // The !! on ApiClient.service means a null service throws here, before the loading
                // state is set or anything is enqueued.
                val call = ApiClient.service!!.changePassword(vOldPassword, vNewPassword)
                // LOADING is set synchronously before enqueue, so the observer opens the progress
                // dialog at once; the response is handed to ChangePasswordCallback, wrapped in
                // ApiResponseCallback, which holds this same ViewModel.
                viewModel.changePasswordState.value = ApiResponse().apply { setLoading() }
                call.enqueue(ApiResponseCallback(ChangePasswordCallback(viewModel)))

                // The fields are cleared as soon as the request is queued, before any response
                // arrives; the SUCCESS branch clears them again.
                edtOldPass.setText("")
                edtNewPass.setText("")
                edtRetypeNewPass.setText("")
            }
        }


        // The guard prevents a second observer from being added while one is still registered; an
        // observer bound to viewLifecycleOwner is removed when the view is destroyed.
        if (!viewModel.changePasswordState.hasObservers()) {
            viewModel.changePasswordState.observe(viewLifecycleOwner) {
                if (it == null) return@observe
                var tvUpdatePassword = requireView().findViewById<TextView>(R.id.btnUpdatePassword)
                when (it.status) {
                    ResponseStatus.LOADING -> {
                        // Every non-null status other than LOADING calls dismissProgressDialog to
                        // close this dialog.
                        showMessageDialog(getString(R.string.updating_password), false)
                    }

                    ResponseStatus.SUCCESS -> {
                        dismissProgressDialog()
                        val edtOldPass = requireView().findViewById<AppCompatEditText>(R.id.edtOldPass)
                        val edtNewPass = requireView().findViewById<AppCompatEditText>(R.id.edtNewPass)
                        val edtRetypeNewPass =
                            requireView().findViewById<AppCompatEditText>(R.id.edtRetypeNewPass)

                        edtOldPass.setText("")
                        edtNewPass.setText("")
                        edtRetypeNewPass.setText("")
                        // On SUCCESS and ERROR the snackbar shows the response's own message,
                        // while NO_INTERNET uses a local string.
                        showSnackbar(
                            tvUpdatePassword,
                            it.message,
                            SnackbarHelper.MessageType.SUCCESS
                        )

                    }

                    ResponseStatus.ERROR -> {
                        dismissProgressDialog()
                        showSnackbar(
                            tvUpdatePassword,
                            it.message,
                            SnackbarHelper.MessageType.ERROR
                        )
                    }

                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissProgressDialog()
                        // An expired session shows no message and passes control to logout() from
                        // the base class.
                        logout()

                    }

                    ResponseStatus.NO_INTERNET -> {
                        dismissProgressDialog()
                        showSnackbar(
                            tvUpdatePassword,
                            getString(R.string.no_internet),
                            SnackbarHelper.MessageType.ERROR
                        )
                    }

                    // A null status changes nothing, so any open progress dialog stays up.
                    null -> {
                    }
                }
            }
        }

        // Each eye icon's isSelected flag holds the visibility state for its field: selected
        // removes the transformation so the text shows in plain, and unselected restores
        // PasswordTransformationMethod to mask it. The first tap selects the icon and reveals the
        // field's text.
        val imgOldPass = requireView().findViewById<ImageView>(R.id.imgPassOld)
        imgOldPass.setOnClickListener {
            imgOldPass.isSelected = !imgOldPass.isSelected

            if (!imgOldPass.isSelected) {
                requireView().findViewById<AppCompatEditText>(R.id.edtOldPass).transformationMethod =
                    PasswordTransformationMethod()
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.edtOldPass).transformationMethod = null
            }
        }

        val imgNewPass = requireView().findViewById<ImageView>(R.id.imgPassNew)
        imgNewPass.setOnClickListener {
            imgNewPass.isSelected = !imgNewPass.isSelected

            if (!imgNewPass.isSelected) {
                requireView().findViewById<AppCompatEditText>(R.id.edtNewPass).transformationMethod =
                    PasswordTransformationMethod()
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.edtNewPass).transformationMethod = null
            }
        }

        val imgRePass = requireView().findViewById<ImageView>(R.id.imgPassRe)
        imgRePass.setOnClickListener {
            imgRePass.isSelected = !imgRePass.isSelected

            if (!imgRePass.isSelected) {
                requireView().findViewById<AppCompatEditText>(R.id.edtRetypeNewPass).transformationMethod =
                    PasswordTransformationMethod()
            } else {
                requireView().findViewById<AppCompatEditText>(R.id.edtRetypeNewPass).transformationMethod = null
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
