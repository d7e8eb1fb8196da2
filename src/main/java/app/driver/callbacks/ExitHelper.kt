/*
 * Kills the current process at once, so nothing still running gets its normal lifecycle callbacks.
 */
package app.driver.callbacks

import android.os.Process

/**
 * Ends the app's process once its last screen has finished.
 */
object ExitHelper {
    fun exitApp() {
        Process.killProcess(Process.myPid())
    }
}
