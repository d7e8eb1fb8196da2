/*
 * Callback for the camera permission request made in openDocumentPicker. A granted result goes on
 * to requestLocationPermission with a CropPickerAction for the same fragment.
 */
package app.trip.ui

import com.app.pickapp.driver.BaseActivity

/**
 * Opens the crop picker only on true. The host activity must be a BaseActivity.
 */
internal class DocumentPickerCallback constructor(private val fragment: DocumentUploadFragment) :
    Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        if (result) {
            (fragment.activity as BaseActivity).requestLocationPermission(CropPickerAction(fragment))
        }
    }
}
