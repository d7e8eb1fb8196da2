/*
 * Permission callback that, when granted, creates an empty JPEG file in the app cache and starts
 * the camera to write a photo into it through a FileProvider URI. When the permission is denied it
 * does nothing. The URI is kept on the activity as either the pick-up or the drop-off image,
 * chosen by the request code.
 */
package app.driver.callbacks

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.app.pickapp.driver.DeliveryDetailsActivity
import com.app.pickapp.driver.R
import java.io.File

class CameraIntentHandler(private val activity: DeliveryDetailsActivity, private val requestCode: Int) : (Boolean) -> Unit {
    
    override fun invoke(isGranted: Boolean) {
        if (isGranted) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            
            val storageDir = File(activity.cacheDir.toString() + "/pickapp")
            storageDir.mkdirs()
            // The file is named by the current milliseconds, e.g. 1234567.jpg, under
            // cacheDir/pickapp, and mkdirs above creates that folder on first use.
            var imageFile = File(storageDir, "${System.currentTimeMillis()}.jpg")
            
            if (imageFile.exists()) imageFile.delete()
            imageFile.createNewFile()

            val uri: Uri
            // Request code 567 fills pickUpImageUri, and every other code fills dropOffImageUri.
            if (requestCode == 567) {
                uri = FileProvider.getUriForFile(
                    activity,
                    activity.getString(R.string.fileProviderAuthority),
                    imageFile
                )
                activity.pickUpImageUri = uri
            } else {
                uri = FileProvider.getUriForFile(
                    activity,
                    activity.getString(R.string.fileProviderAuthority),
                    imageFile
                )
                activity.dropOffImageUri = uri
            }
            
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            activity.startActivityForResult(takePictureIntent, requestCode)
        }
    }
}
