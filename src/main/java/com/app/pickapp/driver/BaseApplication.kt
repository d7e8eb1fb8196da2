/*
 * Sets up process-wide state when the app starts. It initializes the API client, then registers
 * activity lifecycle callbacks, which onTerminate removes again. On a background thread, it then
 * tags crash reports with the logged-in user's details and the base URL. On Android 8.0 and above,
 * it also creates five notification channels: ride, chat, general, ride request and location.
 */
package com.app.pickapp.driver

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import app.network.api.ApiClient
import app.ui.feedback.AppPreferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.jetbrains.anko.doAsync

class BaseApplication : Application() {
   
    var versionName: String = "0.0"
    /**
     * Kept in a field so the same instance can be passed to unregister in onTerminate.
     */
    private val lifecycleCallbacks = VersionCheckLifecycleCallbacks()
    override fun onCreate() {
        super.onCreate()
        // The null check skips initialization when service is already set.
        if (ApiClient.service == null) {
            ApiClient.initialize(this)
        }
        registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // doAsync runs the block on a background thread, so crash-report setup and channel
        // creation do not delay startup. The null first argument supplies no exception handler.
        doAsync(
            null,
            {

                if (AppPreferences.isLoggedIn(this@BaseApplication)) {
                    val objUser = AppPreferences.getUserSession(this@BaseApplication)
                    // Any exception from these calls is printed and swallowed, so startup
                    // continues without the user keys.
                    try {
                        // Set user identifiers
                        FirebaseCrashlytics.getInstance().setCustomKey("Name", objUser.vFirstName + " " + objUser.vLastName)
                        FirebaseCrashlytics.getInstance().setCustomKey("Email", objUser.vEmail)
                        FirebaseCrashlytics.getInstance().setCustomKey("UserID", objUser.id)
                        FirebaseCrashlytics.getInstance().setCustomKey("BaseURL", getString(R.string.BaseURL))
                        // Attach the user id to crash reports
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        val userId = objUser.id
                        crashlytics.setUserId(userId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Logged-out sessions still record which BaseURL the build targets.
                    FirebaseCrashlytics.getInstance().setCustomKey("BaseURL", getString(R.string.BaseURL))
                }
                // NotificationChannel exists only from API 26, so below that the whole block is
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannelRide =
                        getString(R.string.notificationChannelRide)
                    val notificationChannelChat =
                        getString(R.string.notificationChannelChat)
                    val notificationChannelGeneral =
                        getString(R.string.notificationChannelGeneral)
                    val notificationChannelRideRequest =
                        getString(R.string.notificationChannelRideRequest)
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val highImportance =
                        NotificationManager.IMPORTANCE_HIGH //Change the importance of the channel here
                    val mNotificationManager = getSystemService(
                        Context.NOTIFICATION_SERVICE
                    ) as NotificationManager
                    // Sounds are raw resources addressed by id
                    val soundUri =
                        Uri.parse("android.resource://" + applicationContext.packageName + "/2131755028")
                    val audioAttributes =
                        AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
                    val alarmSoundUri =
                        Uri.parse("android.resource://" + applicationContext.packageName + "/2131755031")
                    val alarmAudioAttributes =
                        AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM).build()
                    // Each channel uses its resource string as both id and visible name, so
                    // changing that string also changes the id, and a separate channel gets
                    // created.
                    val rideChannel =
                        NotificationChannel(notificationChannelRide, notificationChannelRide, importance)
                    val chatChannel =
                        NotificationChannel(notificationChannelChat, notificationChannelChat, importance)
                    val generalChannel =
                        NotificationChannel(notificationChannelGeneral, notificationChannelGeneral, importance)
                    // Ride requests get high importance and the alarm sound and usage. The other
                    // three share the default importance and the notification sound.
                    val rideRequestChannel =
                        NotificationChannel(notificationChannelRideRequest, notificationChannelRideRequest, highImportance)

                    //Assign sound to channel
                    rideChannel.setSound(soundUri, audioAttributes)
                    chatChannel.setSound(soundUri, audioAttributes)
                    generalChannel.setSound(soundUri, audioAttributes)
                    rideRequestChannel.setSound(alarmSoundUri, alarmAudioAttributes)
                    rideChannel.enableVibration(true)
                    chatChannel.enableVibration(true)
                    generalChannel.enableVibration(true)
                    rideRequestChannel.enableVibration(true)

                    // Creating a channel whose id already exists does not reset its settings, so
                    // running this on every start leaves existing channels as they are.
                    mNotificationManager.createNotificationChannel(rideChannel)
                    mNotificationManager.createNotificationChannel(chatChannel)
                    mNotificationManager.createNotificationChannel(generalChannel)
                    mNotificationManager.createNotificationChannel(rideRequestChannel)
                    
                    val name: CharSequence = "Location"
                    // The literal id "Location Service" must match the id used by anything that
                    // posts to this channel.
                    val channel =
                        NotificationChannel("Location Service", name, importance)

                    // Importance is lowered to IMPORTANCE_LOW before the channel is created, so
                    // the default passed to the constructor never takes effect. Private lockscreen
                    // visibility hides notification content on a secure lock screen.
                    channel.apply {
                        lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
                        this.importance=NotificationManager.IMPORTANCE_LOW
                    }
                    mNotificationManager.createNotificationChannel(channel)
                }
            }
        )
    }

    override fun onTerminate() {
        super.onTerminate()
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
