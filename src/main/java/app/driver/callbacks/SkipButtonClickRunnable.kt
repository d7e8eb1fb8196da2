package app.driver.callbacks

import android.widget.TextView
import com.app.pickapp.driver.R
import com.app.pickapp.driver.ReferralPromoCodeActivity

class SkipButtonClickRunnable(private val activity: ReferralPromoCodeActivity) : Runnable {

    /**
     * Fires the skip button's own click handler, as if tapped.
     */
    override fun run() {

                    (activity.getCachedView(R.id.btnSkip) as TextView).performClick()
                }
}
