/*
 * When run, it taps the referral screen's skip button in code, so the button's click listener runs
 * as if the user pressed it.
 */
package app.driver.callbacks

import android.view.View
import android.widget.TextView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.ReferralPromoCodeActivity

class SkipButtonClickRunnable(private val activity: ReferralPromoCodeActivity) : Runnable {

    override fun run() {

                    (activity.findViewById<View>(R.id.btnSkip) as TextView).performClick()
                }
}
