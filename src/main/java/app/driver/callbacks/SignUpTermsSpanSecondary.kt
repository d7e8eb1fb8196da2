/*
 * Clickable span that opens PrivacyPolicyActivity with isTerms true, the same launch
 * SignUpTermsSpan makes.
 */
package app.driver.callbacks

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.app.pickapp.driver.PrivacyPolicyActivity
import com.app.pickapp.driver.SignUpActivityNew

class SignUpTermsSpanSecondary(private val activity: SignUpActivityNew) : ClickableSpan() {
    
    override fun onClick(view: View) {
        val intent = Intent(activity, PrivacyPolicyActivity::class.java)
        // The activity is started without a result, so nothing is returned to the sign-up screen.
        intent.putExtra("isTerms", true)
        activity.startActivity(intent)
    }
}
