/*
 * Receives Firebase Cloud Messaging events. A refreshed token is forwarded to TokenUpdater
 * together with the app's SharedPreferences. Each incoming message becomes a high-priority
 * notification that opens MainActivity, and the notification carries the message's url and
 * messageID as extras. Relative urls are joined to a stored base url before the intent is built.
 * On Android O and later, the notification channel is set up before each notification is posted.
 */
package eu.zalvania.lab.ntmwrapp.pushMessages

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import eu.zalvania.lab.ntmwrapp.R
import eu.zalvania.lab.ntmwrapp.activities.MainActivity
import eu.zalvania.lab.ntmwrapp.app.Constants
import eu.zalvania.lab.ntmwrapp.device.TokenUpdater

class PushMessageService:FirebaseMessagingService() {

    /**
     * Assigned in sendNotification before setupNotificationChannels uses it; calling that method
     * first would throw an uninitialized-property exception.
     */
    private lateinit var notificationManager: NotificationManager
    /**
     * The channel and the builder use this same ID, so notifications are posted into the channel
     * created below.
     */
    private val ADMIN_CHANNEL_ID = "42"

    override fun onNewToken(token: String) {
        val sharedPref =
            getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        super.onNewToken(token)
        // The preferences come from the same key that createAbsoluteUrl reads.
        TokenUpdater().updateToken(sharedPref,token)

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a data payload.
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        if (data.isNotEmpty()) {
        }

        // A notification is posted for every message, whatever its data payload holds.
        sendNotification(remoteMessage)

    }




    private fun sendNotification(remoteMessage: RemoteMessage) {

        // url stays null when the payload has no url key, and the null is then put into the intent
        // extra.
        val url = remoteMessage.data["url"]?.let { createAbsoluteUrl(it) }
        val mainIntent = Intent(applicationContext, MainActivity::class.java).apply {
            this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            this.putExtra("url", url)
            this.putExtra("messageID", remoteMessage.data["messageID"])
        }
        // Milliseconds truncated to Int serve as both the request code and the notification ID, so
        // each message normally gets its own notification and PendingIntent instead of replacing
        // the previous one.
        val requestID = System.currentTimeMillis().toInt()
        val mainPendingIntent = PendingIntent.getActivity(this ,
            requestID, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; below that, the builder's channel ID is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannels()
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
            .setColor(ContextCompat.getColor(applicationContext,R.color.colorPrimary))
            .setSmallIcon(R.drawable.inv_logo)
            .setContentTitle(remoteMessage.data["body"])
            .setSound(defaultSoundUri)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(mainPendingIntent)
            .setGroup("NOTIFICATION_GROUP")


        notificationManager.notify(requestID, builder.build())

    }

    private fun createAbsoluteUrl(relativeURL: String): String {
        val sharedPref =
            getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        val baseUrl = sharedPref.getString("baseUrl", "")


        return if (!relativeURL.contains("https://")) {
            baseUrl + relativeURL
        } else relativeURL
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupNotificationChannels() {
        // The name and description are the labels the user sees for this channel in system
        // settings.
        val adminChannelName = "Nyheter"
        val adminChannelDescription = "Senaste Nyheter"

        val adminChannel = NotificationChannel(
            ADMIN_CHANNEL_ID,
            adminChannelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        adminChannel .description = adminChannelDescription
        adminChannel.enableLights(true)
        adminChannel.lightColor = Color.RED
        adminChannel.enableVibration(true)
        adminChannel.setShowBadge(true)

        notificationManager.createNotificationChannel(adminChannel)


    }

}
