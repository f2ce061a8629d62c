/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a PushMessage with a
 * NotificationType, then sends an in-app event, sends a local broadcast or shows a system
 * notification. Freshchat pushes are handed to that SDK and go no further. Between onCreate and
 * onDestroy the service observes the process lifecycle, so isAppInForeground tells whether the app
 * is started, and that decides whether a dream push is broadcast or shown as a notification.
 * onNewToken passes refreshed tokens to the support manager and the profile repository.
 */
package net.zennorel.data.source.remote.push

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.freshchat.consumer.sdk.Freshchat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import deeplink.DreamDeeplink
import deeplink.parseDeeplink
import app.di.ServiceLocator
import app.event.DreamVisualizedEvent
import kotlinx.coroutines.launch
import net.zennorel.App
import net.zennorel.R
import push.NotificationType
import push.PushMessage
import push.PushMessageMapper
import push.PushNotificationPayload
import util.NotificationHelper

class PbMessagingService : FirebaseMessagingService(), LifecycleEventObserver {

    /**
     * Set from process-level ON_START and ON_STOP events in onStateChanged.
     */
    private var isAppInForeground = false

    private val pushMapper = PushMessageMapper()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            isAppInForeground = true
        } else if (event == Lifecycle.Event.ON_STOP) {
            isAppInForeground = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Adding an observer replays the events up to the current process state, so a service
        // created while the app is visible begins with isAppInForeground true.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this) // Добавить наблюдателя
    }

    override fun onDestroy() {
        // Removing the observer here keeps the process lifecycle from holding on to a destroyed
        // service.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this) // Удалить наблюдателя
        super.onDestroy()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (Freshchat.isFreshchatNotification(remoteMessage)) {
            Freshchat.handleFcmMessage(applicationContext, remoteMessage)
            return
        }

        var messageId: String? = remoteMessage.messageId
        var title = ""
        val body: String
        var pushMessage: PushMessage?
        val tag: String?
        val imageUrl: String?
        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // Only the first entry of the data map is parsed, whatever its key, and any further
            // entries are ignored.
            val data = remoteMessage.data.entries.iterator().next().value
            val parsedPushMessage = pushMapper.parse(data)
            if (parsedPushMessage != null) {
                title = parsedPushMessage.title
                body = parsedPushMessage.body
                val deeplink = parsedPushMessage.deeplink
                // The chat-related types become OPEN_ACTIVE_CHAT when the payload has a chatUuid.
                // DREAM_CHAT_CREATED keeps its own type, DREAM_READY and DREAM_IMAGE both become
                // DREAM, and every other type opens the app.
                pushMessage = when (parsedPushMessage.type) {
                    "MSG_ADDED_BY_EXPERT", "TRIAL_CHAT", "SESSION_BOOKED",
                    "SESSION_START_SOON_USER", "SESSION_BEGIN",
                    "SESSION_CANCELLED_BY_EXPERT" -> {
                        // chatUuid counts as absent when missing or JSON null; then the push opens
                        // the app instead of the chat.
                        val chatUuid: String? =
                            if ((parsedPushMessage.payload as JsonObject).get("chatUuid").let { it != null && it !is JsonNull }) {
                                (parsedPushMessage.payload as JsonObject).get("chatUuid").asString
                            } else {
                                null
                            }
                        if (chatUuid != null) {
                            PushMessage(
                                type = NotificationType.OPEN_ACTIVE_CHAT,
                                data = mapOf("CHAT_UUID" to chatUuid)
                            )
                        } else {
                            PushMessage(
                                type = NotificationType.OPEN_APP
                            )
                        }
                    }
                    "DREAM_CHAT_CREATED" -> {
                        PushMessage(
                            type = NotificationType.DREAM_CHAT_CREATED
                        )
                    }
                    "DREAM_READY", "DREAM_IMAGE" -> {
                        PushMessage(
                            type = NotificationType.DREAM
                        )
                    }
                    else -> {
                        PushMessage(
                            type = NotificationType.OPEN_APP
                        )
                    }
                }
                // The deeplink is added to the data of every type except OPEN_ACTIVE_CHAT; for
                // example, DREAM_READY with deeplink d gives a DREAM message whose data is
                // {deeplink: d}.
                if (
                    pushMessage.type != NotificationType.OPEN_ACTIVE_CHAT &&
                    deeplink != null
                ) {
                    pushMessage = PushMessage.withData(pushMessage, pushMessage.data + ("deeplink" to deeplink))
                }
                tag = parsedPushMessage.tag
                val payload = parsedPushMessage.payload
                // An image URL is taken only from an object payload whose imageUrl is present and
                // not JSON null.
                imageUrl = when (payload) {
                    is JsonObject -> payload.asJsonObject
                        .takeIf { it.has("imageUrl") }
                        ?.takeIf { it.get("imageUrl") !is JsonNull }
                        ?.get("imageUrl")
                        ?.asString
                    else -> null
                }
                // The parsed message's id replaces the FCM message id taken earlier.
                messageId = parsedPushMessage.messageId
            } else {
                // When the mapper returns null, the raw data map is kept as the data of an
                // OPEN_APP message with an empty body.
                pushMessage = PushMessage(
                    type = NotificationType.OPEN_APP,
                    data = remoteMessage.data
                )
                body = ""
                tag = null
                imageUrl = null
            }
        } else {
            body = ""
            pushMessage = null
            tag = null
            imageUrl = null
        }
        // Adds the id under google.message_id. When there was no data payload but an id is known,
        // a bare OPEN_APP message is built, so the result is null only when there is neither a
        // data payload nor an id.
        val existingPushMessage = when (messageId) {
            null -> pushMessage
            else -> when (pushMessage) {
                null -> PushMessage(
                    type = NotificationType.OPEN_APP,
                    data = mapOf("google.message_id" to messageId)
                )
                else -> PushMessage.withData(pushMessage, pushMessage.data + ("google.message_id" to messageId))
            }
        }
        // Title and body from the data payload win. Only when both are empty does the notification
        // payload fill them, field by field; for example, empty data with notification title "Hi"
        // and a null body gives "Hi" and "".
        val (message, body2) = when {
            title.isNotEmpty() || body.isNotEmpty() -> title to body
            else -> remoteMessage.notification?.let { notification ->
                (notification.title ?: title) to (notification.body ?: body)
            } ?: (title to body)
        }

        val (message2, body3) = when {
            // An empty title is replaced by the app name, so the shown text always has a title.
            message.isEmpty() -> this.getString(R.string.app_name) to body2
            else -> message to body2
        }

        // DREAM_CHAT_CREATED never shows a notification, and DREAM shows one only while the app is
        // in the background. Every other type, null included, goes on to NotificationHelper.
        when (existingPushMessage?.type) {
            NotificationType.DREAM_CHAT_CREATED -> {
                // When the deeplink parses to a DreamDeeplink, a DreamVisualizedEvent with its id
                // is sent through the common event sender; any other deeplink, or none, sends
                // nothing.
                existingPushMessage?.data?.get("deeplink")?.let { deeplink ->
                    parseDeeplink(deeplink).let { parsedDeeplink ->
                        when (parsedDeeplink) {
                            is DreamDeeplink -> {
                                (applicationContext as App).let { app ->
                                    ServiceLocator.getCommonEventSender(app.applicationScope).send(DreamVisualizedEvent(dreamId = parsedDeeplink.id))
                                }
                            }
                            else -> {}
                        }
                    }
                }
                return
            }
            NotificationType.DREAM -> {
                existingPushMessage?.data?.get("deeplink")?.let { deeplink ->
                    parseDeeplink(deeplink).let { parsedDeeplink ->
                        when (parsedDeeplink) {
                            is DreamDeeplink -> {
                                (applicationContext as App).let { app ->
                                    ServiceLocator.getCommonEventSender(app.applicationScope).send(DreamVisualizedEvent(dreamId = parsedDeeplink.id))
                                }
                            }
                            else -> {}
                        }
                    }
                }
                // While the app is in the foreground, the push goes to in-app receivers of
                // ACTION_PUSH_RECEIVED instead of the notification shade.
                if (isAppInForeground) {
                    val intent = Intent(ACTION_PUSH_RECEIVED).apply {
                        existingPushMessage?.let { message ->
                            putExtras(bundleOf(*message.data.toList().toTypedArray()))
                            putExtra("EXTRA_PUSH_ACTION", message.type.name)
                            putExtra("EXTRA_IMAGE_URL", imageUrl)
                            putExtra("EXTRA_TITLE", message2)
                            putExtra("EXTRA_BODY", body3)
                        }
                    }
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                    return
                }
            }
            else -> Unit
        }

        // Compose and show notification.
        NotificationHelper.show(this, PushNotificationPayload(
            body = body3,
            title = message2,
            pushMessage = existingPushMessage,
            tag = tag,
            imageUrl = imageUrl)
        )

    }

    /**
     * Both calls run in order in one coroutine on the app scope, so signIn starts only after
     * setPushToken returns.
     */
    override fun onNewToken(token: String) {
        (applicationContext as App).let { app ->
            app.applicationScope.launch {
                ServiceLocator.getSupportManager(context = app).setPushToken(token)
                ServiceLocator.getProfileRepository(context = app).signIn(token)
            }
        }
    }

    companion object {

        /**
         * Action of the local broadcast sent for DREAM pushes while the app is in the foreground.
         */
        const val ACTION_PUSH_RECEIVED = "ACTION_PUSH_RECEIVED"

        private const val TAG = "FirebaseMessaging"

    }

}
