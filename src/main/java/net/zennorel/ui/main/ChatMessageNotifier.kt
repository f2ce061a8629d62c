/*
 * Posts a system notification for an incoming chat message unless that chat is already on screen.
 * The notification carries the chat's uuid so that tapping it opens the active chat.
 */
package net.zennorel.ui.main

import app.chat2.Message2
import net.zennorel.R
import net.zennorel.ui.chat.ChatFragment
import push.NotificationType
import push.PushMessage
import push.PushNotificationPayload
import util.NotificationHelper

class ChatMessageNotifier(private val activity: MainActivity) : (Message2) -> Unit {

    override fun invoke(chatMessage: Message2) {
        val currentFragment = activity.fragmentNavigator.getCurrentFragment()
        val message = chatMessage.message
        // All three checks must hold to skip the notification: the current fragment is a
        // ChatFragment, it is visible, and its chat uuid argument equals the message's. A hidden
        // chat or a different chat still notifies.
        if (currentFragment is ChatFragment
            && currentFragment.isVisible
            && currentFragment.arguments?.getString("ARG_CHAT_UUID") == message.chatUuid
        ) {
            return
        }

        // The message's data is used as the body, and when data is null the body is built from the
        // author's name.
        val text = message.data ?: activity.getString(R.string.push_new_message_template, message.authorName)
        // The author's name is the title, and the avatar is the image.
        NotificationHelper.show(
            activity,
            PushNotificationPayload(
                body = text,
                title = message.authorName!!,
                pushMessage = PushMessage(
                    type = NotificationType.OPEN_ACTIVE_CHAT,
                    data = mapOf("CHAT_UUID" to message.chatUuid)
                ),
                imageUrl = message.avatarUrl
            )
        )
    }
}
