/*
 * Permission result callback for ProfileFragment. When permission is granted, it configures the
 * builder from CropImageBuilderHolder and starts cropping, with the fragment as the receiver of
 * the result.
 */
package app.trip.ui

import app.crop.intent.CropImageBuilderHolder
import com.canhub.cropper.CropImageView

/**
 * Permission callback. A denial does nothing.
 */
class ProfileCropPermissionHandler(private val fragment: ProfileFragment) : (Boolean) -> Unit {
    override fun invoke(isGranted: Boolean) {
        if (isGranted) {
            val builder = CropImageBuilderHolder.builder()
            builder.setGuidelines(CropImageView.Guidelines.ON)
            builder.setFixAspectRatio(true)
            // Opens the cropper with guidelines and a fixed aspect ratio, returning the result to
            // the fragment.
            builder.start(fragment.requireContext(), fragment)
        }
    }
}
