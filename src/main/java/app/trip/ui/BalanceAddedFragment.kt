/*
 * Shows an amount passed in the fragment arguments as formatted currency and offers one button
 * that restarts MainActivity as a fresh task. On view creation it hides the host activity's app
 * bar, reads the "SHOW_AMOUNT_VALUE" argument, formats it with the session's currency symbol and
 * wires the button. Views are fetched through a per-view cache that onDestroyView empties.
 */
package app.trip.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.driver.callbacks.BaseAppFragment
import app.ui.feedback.AppPreferences
import app.ui.feedback.CurrencyFormatter
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.google.android.material.appbar.AppBarLayout
import java.util.LinkedHashMap

class BalanceAddedFragment : BaseAppFragment() {

    /**
     * Maps view ids to views already found. It is cleared in onDestroyView so a recreated view
     * never gets views from the old hierarchy.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    // Looks up a view of this fragment by id and keeps it until the view is destroyed.
    fun findViewCached(id: Int): View? {
        var found = viewCache[id]
        if (found == null) {
            // With no fragment view or no such id this returns null without caching, so a later
            // call searches again.
            found = view?.findViewById<View>(id) ?: return null
            viewCache[id] = found
        }
        return found
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_balance_added, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host activity's layout must contain appbarMain; nothing here makes it visible again.
        requireActivity().findViewById<AppBarLayout>(R.id.appbarMain).isVisible = false

        val value = requireArguments().getString("SHOW_AMOUNT_VALUE")
        (findViewCached(R.id.tvReferralCode) as TextView).text =
            CurrencyFormatter.format(value!!.toDouble(), AppPreferences.getUserSession(requireContext()).vSymbol, "1.00")

        (findViewCached(R.id.tvaddCards) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().finish()
                val intent = Intent(activity, MainActivity::class.java)
                // CLEAR_TASK with NEW_TASK starts MainActivity in an emptied task, so Back cannot
                // return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
