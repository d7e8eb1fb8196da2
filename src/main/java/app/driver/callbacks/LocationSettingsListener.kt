package app.driver.callbacks

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

/**
 * @file LocationSettingsListener.kt
 * @brief 위치 설정 다이얼로그 버튼 클릭 리스너 (설정 화면 이동)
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
