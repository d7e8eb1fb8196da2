/*
 * Cancels this app's notifications for one channel, written as a block for Anko's async helpers.
 * The notifications it selects depend on the API level, because activeNotifications exists only
 * from API 23.
 */
package app.trip.ui

import android.app.NotificationManager
import android.os.Build
import org.jetbrains.anko.AnkoAsyncContext

class CancelNotificationsAction(
    val notificationManager: NotificationManager,
    val channelId: String,
    val fragment: HomeFragment,
) : (AnkoAsyncContext<HomeFragment?>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<HomeFragment?>) {
        // From API 26 on, notifications are matched by their channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.activeNotifications.forEach { sbn ->
                if (sbn.notification.channelId == channelId) {
                    notificationManager.cancel(sbn.tag, sbn.id)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 to 25, channels don't exist, so a match needs this app's package and a tag
            // equal to channelId.
            notificationManager.activeNotifications.forEach { sbn ->
                if (sbn.packageName == fragment.requireContext().packageName && sbn.tag ==
                    channelId
                ) {
                    notificationManager.cancel(sbn.tag, sbn.id)
                }
            }

        } else {
            // Below API 23, active notifications can't be listed, so every notification of the app
            // is cancelled.
            notificationManager.cancelAll()
        }
    }
}
