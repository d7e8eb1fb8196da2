/*
 * Runs when the storage permission request answers. If it is granted, it then asks for the camera
 * permission, and once that is granted it opens the crop screen with guidelines on and flipping
 * off, using request code 203 so the upload activity can pick up the cropped image.
 */
package app.driver.callbacks

import app.crop.intent.CropImageBuilderHolder
import com.app.pickapp.driver.DocumentUploadForFirstTimeActivityNew
import com.canhub.cropper.CropImageView

class DocumentUploadPermissionCallback(private val activity: DocumentUploadForFirstTimeActivityNew) : (Boolean) -> (Unit) {

    override fun invoke(isGranted: Boolean) {
        // If either permission is refused, nothing happens here.
        if (isGranted)
        // Permission is granted. Continue the action or workflow
            activity.requestCameraPermission { isGranted ->
                if (isGranted) {
                    val tempCropIntent =
                        CropImageBuilderHolder.activity()
                    tempCropIntent.setGuidelines(CropImageView.Guidelines.ON)
                    tempCropIntent.options.allowFlipping = false
                    // Request code for the crop result
                    activity.startActivityForResult(tempCropIntent.getIntent(activity), 203)
                }
            }
    }
}
