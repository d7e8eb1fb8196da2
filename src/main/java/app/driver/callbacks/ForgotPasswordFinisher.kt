package app.driver.callbacks

import com.app.pickapp.driver.ForgotPasswordActivity
import com.app.pickapp.driver.R

/**
 * @file ForgotPasswordFinisher.kt
 * @brief 비밀번호 찾기 화면 종료 애니메이션
 */
class ForgotPasswordFinisher(
    private val activity: ForgotPasswordActivity
) : Runnable {

    override fun run() {
        activity.finish()
        activity.overridePendingTransition(
            R.anim.enter_return,
            R.anim.exit_return
        )
    }
}
