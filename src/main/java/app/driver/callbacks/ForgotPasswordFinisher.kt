/*
 * Closes the forgot-password screen with the return animations; overridePendingTransition comes
 * right after finish so these animations replace the default exit.
 */
package app.driver.callbacks

import com.app.pickapp.driver.ForgotPasswordActivity
import com.app.pickapp.driver.R

/**
 * Closing animation of the forgot-password screen.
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
