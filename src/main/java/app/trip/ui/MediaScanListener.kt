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
        // Anchors the snackbar to the generate button. requireView throws if the fragment's view
        // is gone.
        host.showSnackbar(
            host.requireView().findViewById<TextView>(R.id.btnGenerateQR),
            "QR downloaded!", SnackbarHelper.MessageType.SUCCESS
        )
    }
}
