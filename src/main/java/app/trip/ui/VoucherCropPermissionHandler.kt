/*
 * Runs as a permission-result callback for PaymentTypeFragment: when access is granted it opens
 * the image cropper with guidelines on and a fixed aspect ratio, and the result is sent back to
 * the fragment.
 */
package app.trip.ui

import app.crop.intent.CropImageBuilderHolder
import com.canhub.cropper.CropImageView

class VoucherCropPermissionHandler(private val fragment: PaymentTypeFragment) : Function1<Any?, Unit> {
    override fun invoke(granted: Any?) {
        // Acts only when granted. A null or non-Boolean argument throws on this cast.
        if (granted as Boolean) {
            val b = CropImageBuilderHolder.activity()
            b.setGuidelines(CropImageView.Guidelines.ON)
            b.setFixAspectRatio(true)
            b.start(fragment.requireContext(), fragment)
        }
    }
}
