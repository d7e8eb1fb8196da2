/*
 * Gives every app fragment short helpers that forward to the hosting activity, cast to
 * BaseActivity, so dialogs, typed snackbars and logout all go through the same activity code. Each
 * helper looks up the activity or context at call time. They may only be called while the fragment
 * is attached; otherwise requireActivity and requireContext throw.
 */
package app.driver.callbacks

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.ui.feedback.AppPreferences
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.models.UserModel

/**
 * Base of the app's fragments: progress dialog, snackbars, toasts, the signed-in user and logout,
 * all through the hosting BaseActivity.
 */
open class BaseAppFragment : Fragment() {
    /**
     * Evaluated again on every access, and the cast throws ClassCastException if the host is not a
     * BaseActivity.
     */
    private val baseActivity get() = requireActivity() as BaseActivity

    fun showMessageDialog(message: String, cancelable: Boolean) = baseActivity.showMessageDialog(message, cancelable)

    /**
     * There is no separate progress UI: this shows the same message dialog, and
     * dismissProgressDialog closes it through dismissAlertDialog.
     */
    fun showProgressDialog(message: String, cancelable: Boolean) = showMessageDialog(message, cancelable)

    fun dismissProgressDialog() = baseActivity.dismissAlertDialog()

    fun showSnackbar(view: View, message: String?, type: SnackbarHelper.MessageType) =
        baseActivity.showTypedMessage(view, message ?: "", type)

    /**
     * Once compiled, this extension has the same JVM signature as the member above, so JvmName
     * gives it a different name; without it, the class would not compile.
     */
    @JvmName("showSnackbarOnView")
    fun View.showSnackbar(message: String?, type: SnackbarHelper.MessageType) = showSnackbar(this, message, type)

    fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads the stored session on every call; the fragment keeps no copy of the user.
     */
    fun getSessionUser(): UserModel = AppPreferences.getUserSession(requireContext())

    /** Ends the session that the server no longer accepts and goes back to login. */
    fun logout() = baseActivity.logout(true)

    /** Fragments that cache view look-ups drop them here when their view goes. */
    open fun clearViewCache() {}
}
