/*
 * Builds one high-importance notification per push; tapping it relaunches the app's launcher
 * activity with the push data as extras. The notification tag and the type's ordinal identify each
 * notification.
 */
package util

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import net.zennorel.R
import push.NotificationType
import push.PushNotificationPayload

/**
 * Posts push notifications. Tapping one launches the app with the push's values and its type as
 * EXTRA_PUSH_ACTION, which MainActivity reads.
 */
object NotificationHelper {

    private const val CHANNEL_ID = "zennorel_push"

    fun show(context: Context, payload: PushNotificationPayload) {
        // A push without a message or type is treated as OPEN_APP.
        val type = payload.pushMessage?.type ?: NotificationType.OPEN_APP
        // Called on every push; Android keeps an existing channel with this id rather than making
        // a second one.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(context.getString(R.string.app_name))
                .build()
        )
        // Throws when the package has no launch intent.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.apply {
            payload.pushMessage?.data?.forEach { (key, value) -> putExtra(key, value) }
            // Written after the data extras, so a data key with this name is replaced.
            putExtra("EXTRA_PUSH_ACTION", type.name)
        }
        // The request code mixes tag and type, so tags booked-1 and booked-2 normally get separate
        // PendingIntents, each keeping its own extras; FLAG_UPDATE_CURRENT refreshes the extras
        // when the same tag and type come again.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(payload.title)
            .setContentText(payload.body)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, 31 * payload.tag.hashCode() + type.ordinal, intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            .build()
        // A later push with the same tag and type replaces this notification instead of adding
        // another.
        NotificationManagerCompat.from(context).notify(payload.tag, type.ordinal, notification)
    }
}
