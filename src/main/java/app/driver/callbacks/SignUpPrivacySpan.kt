/*
 * Clickable span on the sign-up screen that opens PrivacyPolicyActivity with isTerms false.
 */
package app.driver.callbacks

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.app.pickapp.driver.PrivacyPolicyActivity
import com.app.pickapp.driver.SignUpActivityNew

class SignUpPrivacySpan(private val activity: SignUpActivityNew) : ClickableSpan() {
    
    override fun onClick(view: View) {
        val intent = Intent(activity, PrivacyPolicyActivity::class.java)
        // This false value is the only difference from the terms spans, which pass true.
        intent.putExtra("isTerms", false)
        activity.startActivity(intent)
    }
}
