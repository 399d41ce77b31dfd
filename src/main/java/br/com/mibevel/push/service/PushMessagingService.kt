/*
 * Builds a Push from the message's data map and stores it as a PushItem. Title and Message fall
 * back to the notification's title and body. The same Push is serialized to JSON under EXTRA_PUSH
 * in the intent that opens InitializedScreen when the notification is tapped.
 */
package br.com.mibevel.push.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import br.com.mibevel.base.InitializedScreen
import br.com.mibevel.provider.model.Push
import br.com.mibevel.provider.model.Redirect
import br.com.mibevel.push.R
import br.com.mibevel.push.manager.PushRepository
import br.com.mibevel.push.model.PushItem
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

/**
 * Receives the store's pushes: keeps each in PushRepository for the push list and shows it as a
 * notification that starts the app, whose home then follows the push (PushRedirect).
 */
class PushMessagingService : FirebaseMessagingService() {
    companion object {
        const val EXTRA_PUSH = "Push"
        private const val CHANNEL_ID = "push"
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val push = Push()
        push.title = data["Title"] ?: message.notification?.title
        push.message = data["Message"] ?: message.notification?.body
        push.orderId = data["OrderId"]
        // Redirect arrives as a JSON string inside the data map. If the key is absent, redirect
        // stays null; if the JSON is malformed, Gson throws.
        push.redirect = data["Redirect"]?.let { Gson().fromJson(it, Redirect::class.java) }
        PushRepository.add(PushItem(push.title, push.message, push))

        // The current millis, cut to an Int, is both the notification id and the PendingIntent
        // request code. Each push therefore gets its own notification, and FLAG_UPDATE_CURRENT
        // does not overwrite an earlier push's extra. Two pushes in the same millisecond would
        // share both.
        val id = System.currentTimeMillis().toInt()
        val intent = Intent(this, InitializedScreen::class.java).putExtra(EXTRA_PUSH, Gson().toJson(push))
        val manager = NotificationManagerCompat.from(this)
        // Channels exist only from Android O. Creating a channel with an id that already exists
        // does not add a second one, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.push_list_screen_title), NotificationManager.IMPORTANCE_DEFAULT))
        }
        manager.notify(id, NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(push.title)
            .setContentText(push.message)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build())
    }
}
