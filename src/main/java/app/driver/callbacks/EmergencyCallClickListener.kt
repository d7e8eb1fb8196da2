/*
 * Reads AppInfo.supportNumber when the button is clicked rather than when the listener is built,
 * so a number that arrives later is still used.
 */
package app.driver.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import app.ui.feedback.AppInfo
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R

/**
 * The drawer's emergency button: opens the dialer with the support number the home response
 * gave, or says that there is none yet.
 */
class EmergencyCallClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val number = AppInfo.supportNumber
        // Null, empty and whitespace-only numbers all count as missing.
        if (number.isNullOrBlank()) {
            Toast.makeText(activity, activity.getString(R.string.emergency_no_not_found), Toast.LENGTH_SHORT).show()
            return
        }
        // ACTION_DIAL only fills in the dialer, so no call permission is needed, and the user
        // still has to press call.
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))
    }
}
