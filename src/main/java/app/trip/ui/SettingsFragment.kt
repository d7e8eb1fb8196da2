/*
 * Settings menu screen. Each menu row opens another screen in fragment_container, and the logout
 * row asks for confirmation before calling AccountViewModel.logout(). All clicks reach one
 * onClick, which matches the clicked view against the cached views. Logout progress arrives
 * through the view model's logoutState, observed in onViewCreated: LOADING shows a non-cancelable
 * dialog, and each later state dismisses it and then either logs out locally or shows an error
 * snackbar.
 */
package app.trip.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.driver.callbacks.BaseAppFragment
import app.network.api.ResponseStatus
import app.ui.feedback.FragmentNavigator
import app.ui.feedback.SnackbarHelper
import app.viewmodel.AccountViewModel
import com.app.pickapp.driver.BaseActivity
import com.app.pickapp.driver.R
import java.util.LinkedHashMap

class SettingsFragment : BaseAppFragment(),View.OnClickListener {


    /**
     * Scoped to this fragment and created on first access, which is the logoutState check in
     * onViewCreated.
     */
    val viewModel : AccountViewModel by lazy { ViewModelProvider(this)[AccountViewModel::class.java] }

    /**
     * Caches views by id for onClick matching. It is cleared in onDestroyView so matching never
     * compares against views of a destroyed hierarchy.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    // Looks up a view of this fragment by id and keeps it until the view is destroyed.
    fun findViewCached(id: Int): View? {
        var found = viewCache[id]
        if (found == null) {
            // Returns null without caching when there is no view or no such id; the non-null casts
            // in onViewCreated and onClick would then fail.
            found = view?.findViewById<View>(id) ?: return null
            viewCache[id] = found
        }
        return found
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_menu_settings, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState:Bundle?) {

        (findViewCached(R.id.menuChangePassword) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.menuFaq) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.menuAboutUs) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.menuTerms) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.menuPrivacyPolicy) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.menuLogout) as TextView).setOnClickListener(this)

        // The spans run from 0 to the full length, so the whole logout label is underlined and
        // drawn in the red colour resource.
        val underlinedText = SpannableString(getString(R.string.menuLogout)).apply {
            setSpan(UnderlineSpan(), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.red)),
                0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
        }
        (findViewCached(R.id.menuLogout) as TextView).text  = underlinedText

        // Skips registering when logoutState already has an observer in an active lifecycle, so
        // one state change is not handled twice. The observer is tied to viewLifecycleOwner and is
        // removed when the view is destroyed.
        if (!viewModel.logoutState.hasActiveObservers()){
            viewModel.logoutState.observe(viewLifecycleOwner, Observer{ response ->
                when (response?.status) {
                    ResponseStatus.LOADING -> {
                        // Not cancelable, so the user cannot dismiss it while the request runs.
                        // SUCCESS, ERROR and SESSION_EXPIRED dismiss it.
                        showMessageDialog("Logging out...", cancelable = false)
                    }
                    ResponseStatus.SUCCESS -> {
                        (activity as BaseActivity).stopLocationService()
                        dismissProgressDialog()
                        logout()
                    }
                    ResponseStatus.ERROR -> {
                        dismissProgressDialog()
                        // Uses the view passed to onViewCreated as the snackbar anchor and shows
                        // the server's message text.
                        showSnackbar(
                            view, response.message,
                            SnackbarHelper.MessageType.ERROR)

                    }
                    // An expired session still logs out locally.
                    ResponseStatus.SESSION_EXPIRED -> {
                        dismissProgressDialog()
                        logout()
                    }
                    ResponseStatus.NO_INTERNET -> {
                        dismissProgressDialog()
                        showSnackbar(view, getString(R.string.no_internet), SnackbarHelper.MessageType.ERROR)
                    }
                    else -> {}
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onClick(v: View) {
        // Each branch compares v with the cached instance that received this listener, so the
        // cache must still hold the same view objects.
        when (v) {
            (findViewCached(R.id.menuChangePassword) as LinearLayout)                    -> {
                FragmentNavigator.replaceFragmentAddToStack(
                    requireActivity(),
                    ChangePasswordFragment(),
                    R.id.fragment_container,
                    true
                )
            }

            (findViewCached(R.id.menuFaq) as LinearLayout) -> {
                FragmentNavigator.replaceFragmentAddToStack(
                    requireActivity(),
                    FaqFragment(),
                    R.id.fragment_container,
                    true
                )
            }

            (findViewCached(R.id.menuAboutUs) as LinearLayout) -> {
                FragmentNavigator.replaceFragmentAddToStack(
                    requireActivity(),
                    AboutUsFragment(),
                    R.id.fragment_container,
                    true
                )
            }

            (findViewCached(R.id.menuTerms) as LinearLayout) -> {
                FragmentNavigator.replaceFragment(
                    requireActivity(),
                    TermsAndConditionsFragment(),
                    R.id.fragment_container,
                    true
                )
            }

            (findViewCached(R.id.menuPrivacyPolicy) as LinearLayout) -> {
                FragmentNavigator.replaceFragment(
                    requireActivity(),
                    PrivacyPolicyFragment(),
                    R.id.fragment_container,
                    true
                )
            }

            (findViewCached(R.id.menuLogout) as TextView)            -> {
                // Inflated with no parent, because the dialog receives the view through setView
                // below.
                val dialogView = LayoutInflater.from(requireActivity())
                    .inflate(R.layout.dialog_confirmation, null)

                val alertDialog = AlertDialog.Builder(requireActivity(),)
                    .create()
                alertDialog.setView(dialogView)
                dialogView.findViewById<TextView>(R.id.txtDialogTitle).setText(getString(R.string.app_display_name))
                dialogView.findViewById<TextView>(R.id.txtDialogMessage).setText(getString(R.string.are_you_sure_want_to_logout))
                dialogView.findViewById<TextView>(R.id.btnPositive).setText(getString(R.string.logout_))

                alertDialog.show()

                // The window exists once show() has run; a transparent background leaves only the
                // inflated layout's own drawing visible.
                alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                dialogView.findViewById<TextView>(R.id.btnNegative).setOnClickListener(DismissClickListener(alertDialog))

                // Confirming dismisses the dialog and starts the logout request, whose result
                // comes back through the logoutState observer.
                dialogView.findViewById<TextView>(R.id.btnPositive)
                    .setOnClickListener(LogoutClickListener(alertDialog,this))
            }
        }
    }

    /**
     * Used for the negative button; it closes the dialog and nothing else.
     */
    class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) { dialog.dismiss() }
    }

    /**
     * Holds the fragment so its view model can be reached. It dismisses first so the confirmation
     * is gone before the LOADING dialog appears.
     */
    class LogoutClickListener(private val dialog: AlertDialog,
                              private val fragment: SettingsFragment) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            fragment.viewModel.logout()
        }
    }

}
