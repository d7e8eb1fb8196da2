/*
 * Dismisses the dialog and opens the system location settings. The result comes back to the
 * activity's onActivityResult under the given requestCode.
 */
package app.driver.callbacks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/**
 * Button click listener of the location settings dialog: opens the settings screen.
 */
class LocationSettingsListener(
    private val activity: Activity,
    private val requestCode: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startActivityForResult(
            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
            requestCode
        )
    }
}
