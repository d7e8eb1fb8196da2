/*
 * Click handler on the delivery-details screen that closes the dialog and opens a WhatsApp chat
 * link for phoneNumber, or shows a toast when no app can open it.
 */
package app.driver.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.app.pickapp.driver.DeliveryDetailsActivity

class WhatsAppShareListener(
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val activity: DeliveryDetailsActivity,
    private val phoneNumber: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
        val url = "https://api.whatsapp.com/send?phone=$phoneNumber"
        
        val i = Intent(Intent.ACTION_VIEW)
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            i.data = Uri.parse("http://$url")
        } else {
            i.data = Uri.parse(url)
        }
        
        // resolveActivity returns null when no installed app accepts this VIEW intent, and
        // launching it anyway would throw ActivityNotFoundException.
        if (i.resolveActivity(activity.packageManager) != null) {
            ContextCompat.startActivity(activity, i, null)
        } else {
            Toast.makeText(activity, "No Intent available to handle this action.", Toast.LENGTH_LONG).show()
        }
    }
}
