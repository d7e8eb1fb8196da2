/*
 * A click closes the dialog first. It then builds an ACTION_VIEW intent for a WhatsApp send link
 * that carries the phone number, and starts it from the fragment's activity. If no installed app
 * can resolve the intent, a long toast is shown instead.
 */
package app.trip.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/**
 * Dismisses the dialog and opens a WhatsApp chat with the given phone number.
 */
internal class WhatsAppOpenClickListener(
    private val dialog_: AlertDialog,
    private val fragment: TripDetailFragment,
    private val phone: String,
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog_.dismiss()
        val context = fragment.requireActivity()
        val url = "https://api.whatsapp.com/send?phone=$phone"
        val i = Intent(Intent.ACTION_VIEW)
        if (url.startsWith("http://") || url.startsWith("https://")) {
            i.data = Uri.parse(url)
        } else {
            i.data = Uri.parse("http://$url")
        }
        // resolveActivity returns null when nothing can handle the link, and checking first avoids
        // the ActivityNotFoundException that starting the intent would throw.
        if (i.resolveActivity(context.packageManager) != null) {
            ContextCompat.startActivity(context, i, null)
        } else {
            Toast.makeText(context, "No Intent available to handle this action.",
                Toast.LENGTH_LONG).show()
        }
    }
}
