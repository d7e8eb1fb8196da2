/*
 * Callback that stores the delivered bitmap as MainActivity's car marker only when success is true
 * and the fragment still has an activity.
 */
package app.trip.ui

import android.graphics.Bitmap
import com.app.pickapp.driver.MainActivity

class ProfileBitmapUpdater(private val fragment: HomeFragment) : (Bitmap?, Boolean) -> Unit {
    override fun invoke(bitmap: Bitmap?, success: Boolean) {
        fragment.activity?.apply {
            if (success) {
                (this as MainActivity).carMarkerBitmap = bitmap
            }
        }
    }
}
