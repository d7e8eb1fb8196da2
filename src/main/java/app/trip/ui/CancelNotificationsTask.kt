/*
 * Cancels active notifications that match a tag, depending on the API level: on O and later it
 * matches each notification's channel id against the tag, on 23 to 25 it matches both the tag and
 * the fragment's package name, and below 23 it clears everything. The argument passed to invoke is
 * ignored.
 */
package app.trip.ui

import android.app.NotificationManager
import android.os.Build

internal class CancelNotificationsTask constructor(private val notificationManager: NotificationManager, private val tag: String, private val fragment: HomeFragment) :
    Function1<Any?, Unit> {
    override fun invoke(asyncContext: Any?) {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            for (notification in notificationManager.activeNotifications){
                if(notification.notification.channelId==tag){
                    notificationManager.cancel(notification.tag,notification.id)
                }
            }
        }else{
            if(Build.VERSION.SDK_INT>=23) {
                val notifications = notificationManager.activeNotifications
                for (i in notifications){
                    if(i.packageName==fragment.requireContext().packageName && i.tag==tag){
                        notificationManager.cancel(i.tag,i.id)
                    }
                }
            }else{
                // activeNotifications needs API 23, so older releases cannot filter and clear
                // every notification instead.
                notificationManager.cancelAll()
            }
        }
    }
}
