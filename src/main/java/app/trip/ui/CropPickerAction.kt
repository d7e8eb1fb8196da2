/*
 * On a granted permission result, launches the image cropper with guidelines shown and editing
 * enabled, started from the upload fragment; a denial does nothing.
 */
package app.trip.ui

import app.crop.intent.CropImageBuilderHolder
import com.canhub.cropper.CropImageView

class CropPickerAction(val cropFragment: DocumentUploadFragment) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            val builder = CropImageBuilderHolder.builder()
            builder.setGuidelines(CropImageView.Guidelines.ON)
            builder.options.skipEditing = false
            builder.start(cropFragment.requireContext(), cropFragment)
        }
    }
}
