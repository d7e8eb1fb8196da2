/*
 * Clickable span on the sign-up screen that opens PrivacyPolicyActivity with isTerms set to true.
 */
package app.driver.callbacks

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.app.pickapp.driver.PrivacyPolicyActivity
import com.app.pickapp.driver.SignUpActivityNew

class SignUpTermsSpan(private val activity: SignUpActivityNew) : ClickableSpan() {
    
    override fun onClick(view: View) {
        val intent = Intent(activity, PrivacyPolicyActivity::class.java)
        // This true value is the only difference from the privacy spans, which pass false.
        intent.putExtra("isTerms", true)
        activity.startActivity(intent)
    }
}
