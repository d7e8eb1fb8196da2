/*
 * Stand-in for the image cropper's older start-and-result API (gone from the cropper version the
 * registry serves): builds the intent that starts the served CropImageActivity with the chosen
 * options, and reads the crop result it hands back.
 */
package app.crop.intent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView

object CropImageBuilderHolder {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    fun activity() = ActivityBuilder()

    fun builder() = ActivityBuilder()

    /** The result CropImageActivity put in [data], or null when there is none. */
    fun getActivityResult(data: Intent?): CropImage.ActivityResult? =
        data?.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT)

    fun getCropResult(data: Intent?) = getActivityResult(data)

    class ActivityBuilder {
        val options = CropImageOptions()

        fun setGuidelines(guidelines: CropImageView.Guidelines) = apply { options.guidelines = guidelines }

        fun setFixAspectRatio(fixAspectRatio: Boolean) = apply { options.fixAspectRatio = fixAspectRatio }

        // The cropper's own builder validates the options and also puts the source uri into this
        // bundle. This builder does neither.
        fun getIntent(context: Context): Intent = Intent(context, CropImageActivity::class.java)
            .putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, Bundle().apply {
                putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options)
            })

        fun start(context: Context, fragment: Fragment) =
            fragment.startActivityForResult(getIntent(context), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
    }
}
