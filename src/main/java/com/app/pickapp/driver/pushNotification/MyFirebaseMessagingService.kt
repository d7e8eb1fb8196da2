/*
 * Turns incoming FCM messages into driver notifications and forwards their data to the app.
 * onMessageReceived first broadcasts the message data to MainActivity, then calls
 * sendNotification. sendNotification posts a notification only for ride-request pushes (nPushType
 * 1 or 15) whose vOther JSON has isSlientRequired equal to 1. That notification opens MainActivity
 * with the push's nPushType, nId and vOther in a bundle, and carries Accept and Reject buttons
 * handled by ActionReceiver. getChannelName picks the channel, whose name also serves as the
 * notification tag; when the payload has an image, NotificationImageTarget posts the notification
 * once Glide finishes.
 */
package com.app.pickapp.driver.pushNotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.app.pickapp.driver.MainActivity
import com.app.pickapp.driver.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import app.ui.feedback.PreferenceHolder
import org.json.JSONObject
import java.util.Random

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        const val DEFAULT_ID = 0
    }
    
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A running MainActivity takes every push through its INTENT_ACTION_NOTIFICATION receiver,
        // with the same bundle a tapped notification carries; blank values count as absent.
        sendBroadcast(Intent("INTENT_ACTION_NOTIFICATION").setPackage(packageName).putExtra("notificationDataBundle",
            Bundle().apply { remoteMessage.data.filterValues { it.isNotBlank() }.forEach { (key, value) -> putString(key, value) } }))
        // The broadcast above has already gone out, so failures here only lose the notification.
        // Such failures include malformed vOther JSON or a missing notification payload or
        // channel.
        try {
            sendNotification(remoteMessage)
        } catch (e: Exception) {
            // Messages that cannot be turned into a notification are ignored
        }
    }

    override fun onNewToken(token: String) {
        // The shared PreferenceHolder.preferences is assigned here before writing, so the token is
        // stored under PUSH_TOKEN even if nothing else has set it up yet.
        PreferenceHolder.preferences = applicationContext.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)
        PreferenceHolder.preferences?.edit()?.putString("PUSH_TOKEN", token)?.apply()
    }

    /**
     * Maps nPushType to a channel name, for example "3" gives the ride channel, while "9" or a
     * missing type gives the general one. The same name is used to look up the channel, as content
     * info and as the notification tag.
     */
    fun getChannelName(remoteMessage: RemoteMessage): String {
        if (!remoteMessage.data.containsKey("nPushType")) return getString(R.string.notificationChannelGeneral)
        return when (remoteMessage.data["nPushType"]) {
            "1", "15" -> getString(R.string.notificationChannelRideRequest)
            "2", "3", "4", "5", "7","14" -> getString(R.string.notificationChannelRide)
            "10" -> getString(R.string.notificationChannelChat)
            else -> getString(R.string.notificationChannelGeneral)
        }
    }

    fun sendNotification(remoteMessage: RemoteMessage) {
        if (!remoteMessage.data.containsKey("nPushType")) return

        val nPushType = remoteMessage.data["nPushType"]!!
        // A blank or absent vOther becomes null; text that is not JSON makes the JSONObject
        // constructor throw, which onMessageReceived catches.
        val vOther = if (remoteMessage.data.containsKey("vOther")) {
            val vOtherData = remoteMessage.data["vOther"]
            if (!vOtherData.isNullOrBlank()) JSONObject(vOtherData) else null
        } else {
            null
        }

        // Only this case posts a notification. get returns the parsed value, so a JSON number 1
        // matches while a string "1" does not.
        if (vOther != null && vOther.has("isSlientRequired") && vOther.get("isSlientRequired") == 1
                && (nPushType == "1" || nPushType == "15")) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val intent = Intent(this, MainActivity::class.java)
            val bundle = Bundle()
            if (remoteMessage.data.containsKey("nPushType")) {
                bundle.putString("nPushType", remoteMessage.data["nPushType"])
            }
            if (remoteMessage.data.containsKey("nId")) {
                bundle.putString("nId", remoteMessage.data["nId"])
            }
            if (vOther != null) {
                bundle.putString("vOther", vOther.toString())
            }
            intent.putExtra("notificationDataBundle", bundle)
            intent.action = "INTENT_ACTION_NOTIFICATION"
            // nextInt(8999) gives 0 to 8998, so ids run from 1000 to 9998. The id doubles as the
            // request code, keeping each notification's PendingIntent separate under
            // FLAG_UPDATE_CURRENT.
            val notificationId = Random().nextInt(8999) + 1000
            val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // The sound name from the notification payload is looked up in res/raw, and
            // getIdentifier returns 0 when no such resource exists. A message without a
            // notification payload throws here.
            val path = Uri.parse("android.resource://" + applicationContext.packageName + "/" + resources.getIdentifier(remoteMessage.notification!!.sound, "raw", packageName))
            val builder: NotificationCompat.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without a trip id the general channel is used
                val channelName = if (remoteMessage.data.containsKey("nPushType") && remoteMessage.data.containsKey("nId")) {
                    getChannelName(remoteMessage)
                } else {
                    getString(R.string.notificationChannelGeneral)
                }
                // The channel must already exist under this name; otherwise the !! throws and the
                // catch in onMessageReceived drops the message.
                val mChannel: NotificationChannel = notificationManager.getNotificationChannel(channelName)!!
                val channelId = mChannel.id
                val newBuilder = NotificationCompat.Builder(this, channelId)
                newBuilder.setContentTitle(remoteMessage.notification?.title)
                newBuilder.setContentText(remoteMessage.notification?.body!!)
                newBuilder.setAutoCancel(true)
                newBuilder.setContentInfo(getChannelName(remoteMessage))
                newBuilder.setOngoing(false)
                newBuilder.setSound(path)
                newBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                newBuilder.setShowWhen(false)
                newBuilder.setLocalOnly(true)
                newBuilder.setSmallIcon(R.drawable.ic_notification)
                newBuilder.color = ContextCompat.getColor(this, R.color.colorPrimary)
                newBuilder.setContentIntent(pendingIntent)
                newBuilder
            } else {
                // Before Android O there are no channels, so the channel id is left empty.
                val newBuilder = NotificationCompat.Builder(this, "")
                newBuilder.setSmallIcon(R.drawable.ic_notification)
                newBuilder.setShowWhen(false)
                newBuilder.setLocalOnly(true)
                newBuilder.setContentTitle(remoteMessage.notification?.title)
                newBuilder.setContentText(remoteMessage.notification?.body!!)
                newBuilder.setAutoCancel(true)
                newBuilder.setOngoing(false)
                newBuilder.setContentInfo(getChannelName(remoteMessage))
                newBuilder.setSound(path)
                newBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
                newBuilder.color = ContextCompat.getColor(this, R.color.colorPrimary)
                newBuilder.setContentIntent(pendingIntent)
                newBuilder
            }

            // Accept (1) and Reject (2) answer the request from the notification through ActionReceiver
            for ((action, label) in listOf(1 to R.string.accept, 2 to R.string.reject)) {
                val actionIntent = Intent(this, ActionReceiver::class.java).putExtra("action", action).putExtra("nTripId", remoteMessage.data["nId"])
                // Request codes are notificationId * 10 + action, for example 43211 and 43212 for
                // id 4321. They differ from each other and, being above 9998, from every content
                // intent code, so the two buttons keep their own extras.
                builder.addAction(0, getString(label), PendingIntent.getBroadcast(this, notificationId * 10 + action, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            }

            val uri: Uri? = remoteMessage.notification?.imageUrl
            // Without an image URL the notification is posted at once; otherwise posting waits for
            // Glide.
            if (uri != null && uri.toString().isNotEmpty()) {
                val target = NotificationImageTarget(builder, notificationManager, this, remoteMessage, notificationId)

                // Load image if included in FCM push notification payload
                Glide.with(applicationContext)
                        .asBitmap()
                        .load(uri)
                        .into(target)
            } else {
                // Using the tag together with a random id means each push normally adds a new
                // notification rather than replacing an earlier one.
                notificationManager.notify(getChannelName(remoteMessage), notificationId, builder.build())
            }
        }
    }

    /**
     * Glide target that finishes the prepared builder. A loaded bitmap is added as a big-picture
     * style, and a failed load still posts the notification without it, so a bad image does not
     * stop the notification.
     */
    private class NotificationImageTarget(private val builder: NotificationCompat.Builder, private val manager: NotificationManager, private val service: MyFirebaseMessagingService, private val message: RemoteMessage, private val notificationId: Int) : CustomTarget<Bitmap?>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
            val bigPictureStyle = NotificationCompat.BigPictureStyle().bigPicture(resource)
            builder.setStyle(bigPictureStyle)
            manager.notify(service.getChannelName(message), notificationId, builder.build())
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            manager.notify(service.getChannelName(message), notificationId, builder.build())
        }

        override fun onLoadCleared(placeholder: Drawable?) {
        }

    }
}
