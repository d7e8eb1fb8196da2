/*
 * A dialog listener that, on any button press, requests the single permission it was built with.
 * The given request code lets the activity's permission result callback tell this request apart
 * from others.
 */
package app.driver.callbacks

import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import com.app.pickapp.driver.PermissionActivity

class PermissionRequestClickListener(
    private val activity: PermissionActivity,
    private val permissionName: String,
    private val requestCode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

                        // Request the permission
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(permissionName),
                            requestCode
                        )

                    }
}
