package net.zennorel.ui.main

import androidx.core.app.NotificationManagerCompat
import push.NotificationType
import push.PushNotificationPayload
import util.NotificationHelper

/**
 * Shows or removes a notification depending on the paired flag.
 */
class NotificationToggler(private val activity: MainActivity) : (Pair<PushNotificationPayload?, Boolean>) -> Unit {

    override fun invoke(notificationWithType: Pair<PushNotificationPayload?, Boolean>) {
        val (notification, toggle) = notificationWithType
        // With the flag true, a null payload is ignored. With the flag false, the payload is not
        // used and only the DREAM notification is cancelled.
        if (toggle) {
            if (notification != null) {
                NotificationHelper.show(activity, notification)
            }
        } else {
            // notifications are posted with their type's ordinal as id
            NotificationManagerCompat.from(activity).cancel(NotificationType.DREAM.ordinal)
        }
    }
}
