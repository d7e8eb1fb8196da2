package app.driver.callbacks

import android.content.Intent
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.TripDetailAfterTripCompletionActivity

/**
 * @file TripCompletionNavigator.kt
 * @brief 기존 태스크를 정리하고 메인 화면으로 이동
 */
class TripCompletionNavigator(
    private val activity: TripDetailAfterTripCompletionActivity
) : Runnable {

    override fun run() {
        val i = Intent(activity, MainActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(i)
        activity.finish()
    }
}
