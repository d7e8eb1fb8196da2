/*
 * Shows a referral code, the referral earnings history and the referred users on three tabs, and
 * lets the user copy, share or change the code. onViewCreated wires the clicks, registers
 * observers on HelpViewModel's faqState and ticketState, and requests the rewards list. A SUCCESS
 * on faqState stores a ReFerralRewardBean, and bindReferralCode then writes its code to the saved
 * session, shows it, picks a tab and reveals the tab bar. A SUCCESS on ticketState carries a
 * changed code, which updates the session and the stored reward. selectTab switches the panels
 * and, for History, recomputes the level totals through updateEarnings.
 */
package app.trip.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.driver.callbacks.BaseAppFragment
import app.network.api.ApiClient
import app.network.api.ApiResponse
import app.network.api.ApiResponseCallback
import app.network.api.ResponseStatus
import app.ui.adapter.ReferralEarningAdapter
import app.ui.adapter.ReferredUserAdapter
import app.ui.feedback.AppPreferences
import app.ui.feedback.CurrencyFormatter
import app.ui.feedback.SnackbarHelper
import app.util.ArithmeticHelper
import app.viewmodel.HelpFaqCallback
import app.viewmodel.HelpViewModel
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.app.pickapp.driver.models.ReFerralRewardBean
import com.app.pickapp.driver.models.RefferalEarningBean
import com.app.pickapp.driver.models.UserModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.Locale

/**
 * The fragment is its own click listener: onClick tells the six wired views apart by comparing
 * each one with an id lookup.
 */
class ReferralRewardsFragment : BaseAppFragment(), View.OnClickListener {
    /**
     * This is null until the first faqState SUCCESS. selectTab checks it for null, while
     * bindReferralCode reads it with !!, which is why that method is only called after the reward
     * is set.
     */
    private var referralReward: ReFerralRewardBean? = null
    /**
     * These three totals are reset and recomputed on every updateEarnings call, so they only ever
     * hold the totals last shown.
     */
    private var level1Earning: Double = 0.0
    private var level2Earning: Double = 0.0
    private var totalEarning: Double = 0.0
    /**
     * This is assigned in selectTab just before it is attached to rvReferredUsers. It is lateinit,
     * so a read before the Referred tab has had data would throw.
     */
    private lateinit var referredUsersAdapter: ReferredUserAdapter
    /**
     * The view model is scoped to this fragment, so faqState and ticketState outlive each
     * recreated view.
     */
    val viewModel: HelpViewModel by lazy {
        ViewModelProvider(this).get(
            HelpViewModel::class.java
        )
    }
    /**
     * This is lazy because requireContext() only works once the fragment is attached.
     */
    private val earningAdapter: ReferralEarningAdapter by lazy {
        // The list starts empty. selectTab later clears and refills listOfRefferalEarning in place
        // instead of making a new adapter.
        ReferralEarningAdapter(
            requireContext(),
            ArrayList()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // All six views call onClick on this fragment, which compares the tapped view with a fresh
        // findViewById for each id to decide what to do.
        requireView().findViewById<ImageView>(R.id.ImgCopyClip).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlYourCode).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlHistory).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlReferred).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ImgShare).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ImgEditReferral).setOnClickListener(this)
        // Tabs and the code panel start hidden and are shown once the rewards response arrives.
        requireView().findViewById<LinearLayout>(R.id.llTab).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rlFillYourCode).visibility = View.GONE
        // lazy keeps one earningAdapter for the fragment's whole life, so each new view gets the
        // same instance along with the history it last held.
        requireView().findViewById<RecyclerView>(R.id.rvrefferalEarning).adapter = earningAdapter
        // The link text comes from a string resource and is styled as a whole before it is set on
        // tvBrandAmbassador.
        val content =
            SpannableString(getString(R.string.become_a_brand_ambassador_and_get_personalized_code))
        // Both spans cover the whole string, so all of the text is underlined and in the accent
        // colour.
        content.setSpan(UnderlineSpan(), 0, content.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        content.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorAccent
                )
            ), 0, content.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tvBrandAmbassador).text = content
        // Tapping the styled text opens a fixed address with ACTION_VIEW in whichever app can
        // handle it.
        requireView().findViewById<TextView>(R.id.tvBrandAmbassador).setOnClickListener {
            val hostActivity: Activity = requireActivity()
            val url = "https://ambassadors.example/Embajadores"
            val intent = Intent(Intent.ACTION_VIEW)
            // Prefix a scheme when the URL has none
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                intent.data = Uri.parse("http://$url")
            } else {
                intent.data = Uri.parse(url)
            }
            // Starting only when some activity can view the URL avoids ActivityNotFoundException
            // when no browser is installed.
            if (intent.resolveActivity(hostActivity.packageManager) != null) {
                ContextCompat.startActivity(hostActivity, intent, null)
            } else {
                Toast.makeText(
                    hostActivity,
                    "No Intent available to handle this action.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        // The view model outlives the view, so an observer is registered only when faqState has no
        // observer that is currently active.
        if (!viewModel.faqState.hasActiveObservers()) viewModel.faqState.observe(
            viewLifecycleOwner
        ) { apiResource ->
            when (apiResource?.status) {
                // Every branch that is not LOADING dismisses this wait dialog, so it does not stay
                // up after any result, null included.
                ResponseStatus.LOADING -> showMessageDialog(getString(R.string.pls_wait), false)
                ResponseStatus.SUCCESS -> {
                    // The rewards payload is parsed into ReFerralRewardBean and kept for the tabs.
                    referralReward = (Gson().fromJson(
                        apiResource.data,
                        object : TypeToken<ReFerralRewardBean>() {}.type
                    ))
                    // The code and the tab are bound before the dialog is dismissed. The fragment
                    // is passed as bindReferralCode's parameter.
                    bindReferralCode(this)
                    dismissProgressDialog()
                }
                ResponseStatus.ERROR -> {
                    dismissProgressDialog()
                    // Errors go to a snackbar anchored on the History tab view, and the panels
                    // already shown are left as they are.
                    showSnackbar(
                        requireView().findViewById<RelativeLayout>(R.id.rlHistory),
                        apiResource.message,
                        SnackbarHelper.MessageType.ERROR
                    )
                }
                ResponseStatus.SESSION_EXPIRED -> {
                    dismissProgressDialog()
                    // As on the other screens, an expired session only closes the dialog and calls
                    // logout(); no panel is updated.
                    logout()
                }
                ResponseStatus.NO_INTERNET -> {
                    dismissProgressDialog()
                    showSnackbar(
                        requireView().findViewById<RelativeLayout>(R.id.rlHistory),
                        "No internet connection",
                        SnackbarHelper.MessageType.ERROR
                    )
                }
                else -> dismissProgressDialog()
            }

        }

        // This runs on every onViewCreated, so each new view reloads the rewards even though the
        // view model and its last faqState value survived.
        val call = ApiClient.service!!.getReferralRewardsList()
        val loadingResponse = ApiResponse()
        loadingResponse.setLoading()
        // LOADING is set before the call is queued, so the wait dialog is shown ahead of any
        // result.
        viewModel.faqState.value = loadingResponse
        // HelpFaqCallback is given the view model, so the outcome arrives through the faqState
        // observer above.
        call.enqueue(ApiResponseCallback(HelpFaqCallback(viewModel)))
        // Nothing in this class writes ticketState. Its SUCCESS is read as the answer to a
        // referral code change that carries vReferralCode.
        if (!viewModel.ticketState.hasActiveObservers()) viewModel.ticketState.observe(
            viewLifecycleOwner
        ) { apiResponse ->
            when (apiResponse?.status) {
                // This is the same wait dialog that faqState uses, so LOADING on either LiveData
                // shows it.
                ResponseStatus.LOADING -> showMessageDialog(getString(R.string.pls_wait), false)
                ResponseStatus.SUCCESS -> {
                    val data = apiResponse.data
                    // A SUCCESS without data leaves the session and the screen unchanged.
                    if (data == null) return@observe
                    val userModel: UserModel = AppPreferences.getUserSession(requireContext())
                    // The response must be a JSON object containing "vReferralCode". The new code
                    // is written to the saved session and the loaded reward, and then shown. A
                    // recreated screen gets this answer again before its rewards have loaded; the
                    // rewards' own load shows the code then.
                    val referralCode = data.asJsonObject["vReferralCode"].asString
                    userModel.vReferralCode = referralCode
                    AppPreferences.saveUserSession(requireContext(), userModel)
                    // copy keeps every other field of the reward, including the history and
                    // referred lists, and replaces only referralcode.
                    referralReward = referralReward?.copy(referralcode = referralCode)
                    // With no reward loaded yet, the safe call skips copy, referralReward stays
                    // null, and bindReferralCode is not called, so the code is only saved to the
                    // session.
                    if (referralReward != null) bindReferralCode(this)
                    dismissProgressDialog()
                }
                ResponseStatus.ERROR -> {
                    dismissProgressDialog()
                    showSnackbar(requireView().findViewById<RelativeLayout>(R.id.rlHistory), apiResponse.message, SnackbarHelper.MessageType.ERROR)
                }
                ResponseStatus.SESSION_EXPIRED -> {
                    dismissProgressDialog()
                    logout()
                }
                ResponseStatus.NO_INTERNET -> {
                    dismissProgressDialog()
                    showSnackbar(requireView().findViewById<RelativeLayout>(R.id.rlHistory), "No internet connection", SnackbarHelper.MessageType.ERROR)
                }
                else -> dismissProgressDialog()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears every item, so no menu entries from the host show on this screen.
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout holds the three tab headers, their panels, the earnings texts and the list
        // views that the rest of this class finds by id.
        return inflater.inflate(R.layout.fragment_referral_code, container, false)
    }

    /**
     * Each branch makes its own tab the only selected one and shows only that tab's panel.
     */
    private fun selectTab(view: View) {
        // The passed view is compared with a fresh lookup of each header, so only the three header
        // views match, and any other view changes nothing.
        if (view == requireView().findViewById<RelativeLayout>(R.id.rlYourCode)) {
            requireView().findViewById<RelativeLayout>(R.id.rlHistory).isSelected = false
            requireView().findViewById<TextView>(R.id.tvHistory).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.rlFillHistory).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlYourCode).isSelected = true
            requireView().findViewById<TextView>(R.id.tvYourCode).isSelected = true
            requireView().findViewById<RelativeLayout>(R.id.rlFillYourCode).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvReferred).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.rlReferred).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.viewReferredUsers).visibility =
                View.GONE
        } else if (view == requireView().findViewById<RelativeLayout>(R.id.rlHistory)) {
            requireView().findViewById<RelativeLayout>(R.id.rlYourCode).isSelected = false
            requireView().findViewById<TextView>(R.id.tvYourCode).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.rlFillYourCode).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlHistory).isSelected = true
            requireView().findViewById<TextView>(R.id.tvHistory).isSelected = true
            requireView().findViewById<RelativeLayout>(R.id.rlFillHistory).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvReferred).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.rlReferred).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.viewReferredUsers).visibility =
                View.GONE
            // History is filled only when the rewards response has a non-empty history list.
            // Otherwise the list and details are hidden.
            if (referralReward != null && !referralReward!!.historylist.isEmpty()) {
                // The totals are written before the history panels are made visible, so they never
                // show the numbers from a previous call.
                updateEarnings(requireContext(), referralReward!!.historylist)
                requireView().findViewById<LinearLayout>(R.id.llDetail).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvrefferalEarning).visibility =
                    View.VISIBLE
                val historylist = referralReward!!.historylist
                // The adapter's list is replaced in place, so the adapter set in onViewCreated
                // keeps showing the current history.
                earningAdapter.listOfRefferalEarning.clear()
                earningAdapter.listOfRefferalEarning.addAll(historylist)
                earningAdapter.notifyDataSetChanged()
            } else {
                requireView().findViewById<LinearLayout>(R.id.llDetail).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvrefferalEarning).visibility =
                    View.GONE
                updateEarnings(requireContext(), ArrayList())
            }
        } else if (view == requireView().findViewById<RelativeLayout>(R.id.rlReferred)) {
            // Unlike the other branches, this one selects its own header first and clears the
            // other two tabs afterwards.
            requireView().findViewById<TextView>(R.id.tvReferred).isSelected = true
            requireView().findViewById<RelativeLayout>(R.id.rlReferred).isSelected = true
            requireView().findViewById<RelativeLayout>(R.id.viewReferredUsers).visibility =
                View.VISIBLE
            if (referralReward != null && !referralReward!!.referedlist.isEmpty()) {
                // A new adapter is built from the referred list each time this tab is selected.
                referredUsersAdapter = ReferredUserAdapter(referralReward!!.referedlist)
                requireView().findViewById<RecyclerView>(R.id.rvReferredUsers).adapter =
                    referredUsersAdapter
                requireView().findViewById<RecyclerView>(R.id.rvReferredUsers).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.rvReferredUsers).visibility =
                    View.GONE
                // The no-data panel and the noData text are set only in this branch, for a missing
                // reward or an empty referred list.
                requireView().findViewById<RelativeLayout>(R.id.imgNoDataFound).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtError).text = getString(R.string.noData)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlHistory).isSelected = false
            requireView().findViewById<TextView>(R.id.tvHistory).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.rlFillHistory).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.rlYourCode).isSelected = false
            requireView().findViewById<TextView>(R.id.tvYourCode).isSelected = false
            requireView().findViewById<RelativeLayout>(R.id.rlFillYourCode).visibility = View.GONE
        }
    }

    /**
     * Sums amounts by level. Only levels "1" and "2" count, and an amount that fails to parse is
     * skipped. For example, level 1 "10.5", level 2 "4" and level 1 "x" give 10.5, 4 and a total
     * of 14.5.
     */
    private fun updateEarnings(context: Context, earnings: ArrayList<RefferalEarningBean>) {
        // The totals are reset on every call, so an empty list shows zeros instead of the previous
        // totals.
        level1Earning = 0.0
        level2Earning = 0.0
        totalEarning = 0.0
        // The empty check only skips the loop. The zero totals are still formatted and shown
        // below.
        if (!earnings.isEmpty()) {
            for (earning in earnings) {
                // nLevel is compared as a string, so values such as "01" or " 1" match neither
                // level and are left out of every total.
                if (earning.nLevel == "1") {
                    try {
                        level1Earning += earning.dAmount.toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (earning.nLevel == "2") {
                    try {
                        level2Earning += earning.dAmount.toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        totalEarning = level1Earning + level2Earning
        // CurrencyFormatter output must parse as a Double here. A zero amount gets no sign, and
        // any other amount gets a leading "+", e.g. 0 shows as is and 10.5 shows with "+".
        val level1Formatted = CurrencyFormatter.format(level1Earning.toString())
        requireView().findViewById<TextView>(R.id.txtLevel1Earning).text =
            if (level1Formatted.toDouble() == 0.0) level1Formatted else "+$level1Formatted"
        val level2Formatted = CurrencyFormatter.format(level2Earning.toString())
        requireView().findViewById<TextView>(R.id.txtLevel2Earning).text =
            if (level2Formatted.toDouble() == 0.0) level2Formatted else "+$level2Formatted"
        // The total gets no "+" sign. Its formatted text fills the placeholder in the
        // total-earning string resource.
        requireView().findViewById<TextView>(R.id.txtTotalEraning).text =
            String.format(
                context.getString(R.string.placeholder_total_referral_earning),
                CurrencyFormatter.format(totalEarning.toString()),
                Locale.ENGLISH
            )
    }

    override fun onClick(view: View) {
        // The edit icon opens a dialog for entering a new code. Saving is left to the click
        // listener attached to btnSave below.
        if (view == requireView().findViewById<ImageView>(R.id.ImgEditReferral)) {
            var alertDialog: AlertDialog
            val popupView: View =
                LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_referral_code, null)
            val adb = AlertDialogBuilder(requireContext())
            // The view is set on the dialog that was created, not on the builder, and this happens
            // before show().
            alertDialog = adb.create()
            alertDialog.setCancelable(true)
            alertDialog.setView(popupView)
            alertDialog.show()
            val window = alertDialog.window
            // Window options are applied after show(), and only when the dialog has a window.
            if (window != null) ArithmeticHelper.applyWindowOption(0, window)
            val edtNewReferralCode: AppCompatEditText =
                popupView.findViewById<AppCompatEditText>(R.id.edtNewReferralCode)
            // The new code is forced to upper case and limited to 10 characters as it is typed.
            edtNewReferralCode.filters =
                arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(10))
            // The save button is given this fragment, the popup view that holds
            // edtNewReferralCode, and the dialog.
            popupView.findViewById<TextView>(R.id.btnSave)
                .setOnClickListener(ReferralCodeClickListener(this, popupView, alertDialog))
        } else if (view == requireView().findViewById<ImageView>(R.id.ImgCopyClip)) {
            val clipboard =
                requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text is whatever tvReferralCode shows at the moment of the tap.
            val clip = ClipData.newPlainText(
                getString(R.string.promocode),
                requireView().findViewById<TextView>(R.id.tvReferralCode).text.toString()
            )
            // Setting the primary clip replaces whatever the clipboard held before.
            clipboard.setPrimaryClip(clip)
            showToast(getString(R.string.copied_to_clipboard))
        } else if (view == requireView().findViewById<RelativeLayout>(R.id.rlYourCode)) {
            // Your Code is selected again on every tap, unlike History, which skips a repeat tap.
            selectTab(requireView().findViewById(R.id.rlYourCode))
        } else if (view == requireView().findViewById<RelativeLayout>(R.id.rlHistory)) {
            // History is reselected only when it is not already selected, which avoids rebuilding
            // the earnings on a repeat tap.
            if (!requireView().findViewById<RelativeLayout>(R.id.rlHistory).isSelected) selectTab(
                requireView().findViewById(R.id.rlHistory)
            )
        } else if (view == requireView().findViewById<RelativeLayout>(R.id.rlReferred)) {
            // Referred also rebuilds on every tap and creates a new ReferredUserAdapter each time
            // the list is non-empty.
            selectTab(requireView().findViewById(R.id.rlReferred))
        } else if (view == requireView().findViewById<ImageView>(R.id.ImgShare)) {
            // This cast requires the fragment to be hosted by MainActivity.
            val mainActivity = activity as MainActivity
            // shareReferral is formatted with the code currently shown in tvReferralCode as its
            // only argument.
            val shareText = String.format(
                getString(R.string.shareReferral),
                requireView().findViewById<TextView>(R.id.tvReferralCode).text.toString()
            )
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            intent.type = "text/plain"
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException when nothing can share text.
            if (intent.resolveActivity(mainActivity.packageManager) != null) {
                ContextCompat.startActivity(
                    mainActivity,
                    Intent.createChooser(intent, "share with"),
                    null
                )
            } else {
                Toast.makeText(
                    mainActivity,
                    "No Intent available to handle this action.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Writes the reward's code into the saved session, shows the code, picks the opening tab and
     * finally reveals the tab bar. Every read goes through the fragment parameter.
     */
    private fun bindReferralCode(referralCodeFragment: ReferralRewardsFragment) {
        val userModel: UserModel = AppPreferences.getUserSession(referralCodeFragment.requireContext())
        // Requires referralReward to be set, so this runs only after a SUCCESS on faqState.
        userModel.vReferralCode = referralCodeFragment.referralReward!!.referralcode
        AppPreferences.saveUserSession(referralCodeFragment.requireContext(), userModel)
        // The code shown is read back from the saved session instead of from referralReward, so
        // the screen matches what was just saved.
        referralCodeFragment.requireView().findViewById<TextView>(R.id.tvReferralCode).text =
            AppPreferences.getUserSession(referralCodeFragment.requireContext()).vReferralCode
        // A launch with KEY_IS_FROM_NOTIFICATION set to true opens the History tab. Otherwise the
        // Your Code tab is opened.
        if (referralCodeFragment.arguments != null && referralCodeFragment.requireArguments()
            .containsKey("KEY_IS_FROM_NOTIFICATION") && referralCodeFragment.requireArguments()
                .getBoolean("KEY_IS_FROM_NOTIFICATION", false)
        ) {
            referralCodeFragment.selectTab(referralCodeFragment.requireView()
                .findViewById(R.id.rlHistory))
        } else {
            referralCodeFragment.selectTab(referralCodeFragment.requireView()
                .findViewById(R.id.rlYourCode))
        }
        // The tabs stay hidden until a referral code has been bound.
        referralCodeFragment.requireView().findViewById<LinearLayout>(R.id.llTab).visibility =
            View.VISIBLE
    }
}
