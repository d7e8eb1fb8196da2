/*
 * Invoked with a grant flag, it writes a bitmap as "fileName.png" into the public Downloads
 * directory, creating that directory if needed. It then asks the media scanner to index the file,
 * reporting to a MediaScanListener built on the host fragment.
 */
package app.trip.ui

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

class SaveImageToDownloads(
    private val fileName: String,
    private val bitmap: Bitmap,
    private val host: PayWithQrFragment
) : (Boolean) -> Unit {
    override fun invoke(isGranted: Boolean) {
        val state = Environment.getExternalStorageState()
        // Nothing is written, and the scanner is not called, if the permission was refused or
        // external storage is not mounted.
        if (!isGranted || state != Environment.MEDIA_MOUNTED) {
            return
        }

        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!picturesDir.exists()) {
            picturesDir.mkdirs()
        }

        // FileOutputStream truncates an existing file, so a file with the same name is
        // overwritten.
        val fileImage = File(picturesDir.absolutePath, "$fileName.png")
        val stream = FileOutputStream(fileImage)
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        stream.close()

        MediaScannerConnection.scanFile(
            host.requireContext(),
            arrayOf(fileImage.toString()),
            arrayOf("image/png"),
            MediaScanListener(host)
        )
    }
}
