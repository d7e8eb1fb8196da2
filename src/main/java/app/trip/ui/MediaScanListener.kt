package app.trip.ui

import android.media.MediaScannerConnection
import android.net.Uri
import android.widget.TextView
import app.ui.feedback.SnackbarHelper
import com.app.pickapp.driver.R

/**
 * Runs when the media scan completes and reports success to the user.
 */
class MediaScanListener(private val host: PayWithQrFragment) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // Scan summary; built but not shown anywhere
        val scanResult = "Scanned $path , uri=$uri"
        // The scanner may answer on another thread, so the snackbar is shown on the view's own
        // thread, anchored to the generate button, and only while the view is still there.
        host.view?.post {
            host.view?.let { view ->
                host.showSnackbar(
                    view.findViewById<TextView>(R.id.btnGenerateQR),
                    "QR downloaded!", SnackbarHelper.MessageType.SUCCESS
                )
            }
        }
    }
}
