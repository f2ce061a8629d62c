/*
 * Wraps the Freshchat SDK singleton for one Context. It covers SDK setup, user identity and
 * profile, the push token, the conversation screen and unread counts. A locale maps to one of four
 * topic keys: Spanish and Portuguese, each with a Latin American or Brazilian variant. That key
 * both filters the conversation screen and narrows the unread count, and any other language falls
 * back to the unfiltered calls. Unread counts are turned from the SDK callback into a suspending
 * Result<Int>.
 */
package net.zennorel.data.source.remote

import android.content.Context
import android.text.TextUtils
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatCallbackStatus
import com.freshchat.consumer.sdk.FreshchatConfig
import com.freshchat.consumer.sdk.UnreadCountCallback
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import app.di.Result
import java.util.HashMap
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.model.UserProfile

class FreshchatManager(private val context: Context) {
    private val localeEs = Locale("es")
    private val localeEsLat = Locale("es", "419")
    private val localePt = Locale("pt")
    private val localePtBr = Locale("pt", "BR")

    /**
     * Maps each topic key to the title of the filtered conversation view. The keys are exactly the
     * four values getTopicKey can return, so the lookup in showConversations always finds a title
     * for a non-null key.
     */
    private val topics = mapOf(
        "zennorel_latin" to "Helpdesk_Latin",
        "zennorel_spanish" to "Helpdesk_Spanish",
        "zennorel_brasil" to "Helpdesk_Brasil",
        "zennorel_portugues" to "Helpdesk_Portugues",
    )

    fun getRestoreId2(): String? {
        val freshchatUser = Freshchat.getInstance(context).user
        return freshchatUser.restoreId
    }

    /**
     * Only language and country are compared. For example, Locale("es", "419") gives
     * zennorel_latin, Locale("es", "MX") gives zennorel_spanish, Locale("pt", "PT") gives
     * zennorel_portugues and Locale("fr") gives null.
     */
    private fun getTopicKey(locale: Locale): String? {
        return if (locale.language == localeEs.language) {
            if (locale.country == localeEsLat.country) "zennorel_latin" else "zennorel_spanish"
        } else if (locale.language == localePt.language) {
            if (locale.country == localePtBr.country) "zennorel_brasil" else "zennorel_portugues"
        } else {
            null
        }
    }

    /**
     * Suspends until the SDK reports a count. With a topic key, only conversations tagged with it
     * are counted. A non-success status resumes with an error wrapping a bare Exception, and if
     * the callback never fires the call stays suspended until its coroutine is cancelled.
     */
    suspend fun getUnreadCount(locale: Locale): Result<Int> {
        return suspendCancellableCoroutine { cont ->
            val topicKey = getTopicKey(locale)
            if (topicKey == null) {
                Freshchat.getInstance(context).getUnreadCountAsync(
                    UnreadCountContinuationCallback(cont))
            } else {
                Freshchat.getInstance(context).getUnreadCountAsync(
                    TaggedUnreadCountCallback(cont),
                    listOf(topicKey)
                )
            }

        }
    }

    fun identifyUser2(uuid: String, nickname: String?) {
        // A null or empty nickname is passed on as null, so the SDK never receives an empty string
        // here.
        if (nickname == null || nickname.isEmpty()) {
            Freshchat.getInstance(context).identifyUser(uuid, null)
        } else {
            Freshchat.getInstance(context).identifyUser(uuid, nickname)
        }
    }

    fun initSdk() {
        val freshchatConfig =
            FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY")
        freshchatConfig.setCameraCaptureEnabled(true)
        freshchatConfig.setGallerySelectionEnabled(true)
        freshchatConfig.setResponseExpectationEnabled(true)
        Freshchat.getInstance(context).init(freshchatConfig)
    }

    fun resetUser() {
        Freshchat.resetUser(context)
    }

    fun setPushToken(token: String?) {
        val freshchat = Freshchat.getInstance(context)
        freshchat.setPushRegistrationToken(token!!)
    }

    /**
     * Builds the SDK user and a map of custom properties side by side. cf_uuid and cf_phone_number
     * are always set, while cf_nickname and the first name are set only when a nickname exists,
     * and the email only when it is non-empty. The phone is stored with an empty country code. A
     * MethodNotAllowedException from setUser or setUserProperties is printed and swallowed, so
     * callers get no failure signal.
     */
    fun updateUserProfile(uuid: String, profile: UserProfile) {
        val freshchatValues = HashMap<String, String>()
        val freshchatUser = Freshchat.getInstance(context).user

        profile.nickname?.let { nickname ->
            freshchatUser.setFirstName(nickname)
            freshchatValues.put("cf_nickname", nickname)
        }

        freshchatValues.put("cf_uuid", uuid)

        freshchatUser.setPhone("", profile.phoneNumber)
        freshchatValues.put("cf_phone_number", profile.phoneNumber)

        if (!TextUtils.isEmpty(profile.email)) {
            freshchatUser.setEmail(profile.email)
        }

        try {
            Freshchat.getInstance(context).apply {
                setUser(freshchatUser)
                setUserProperties(freshchatValues)
            }
        } catch (e: MethodNotAllowedException) {
            e.printStackTrace()
        }
    }

    fun showConversations(locale: Locale) {
        val topicKey = getTopicKey(locale)
        if (topicKey == null) {
            Freshchat.showConversations(context)
        } else {
            Freshchat.showConversations(context,
                ConversationOptions().filterByTags(
                    listOf(topicKey),
                    topics[topicKey]
                )
            )
        }
    }

    /**
     * Resumes with the count on STATUS_SUCCESS and with an error otherwise. The isActive check
     * skips resuming a continuation that was already cancelled.
     */
    class UnreadCountContinuationCallback(
        private val cont: CancellableContinuation<Result<Int>>
    ) : UnreadCountCallback {
        override fun onResult(
            status: FreshchatCallbackStatus?,
            unreadCount: Int
        ) {
            if (cont.isActive) {
                if (status == FreshchatCallbackStatus.STATUS_SUCCESS) {
                    cont.resume(Result.Success(unreadCount))
                } else {
                    cont.resume(Result.error(Exception()))
                }
            }
        }
    }

    /**
     * Serves the topic-filtered count and resumes exactly as UnreadCountContinuationCallback does.
     */
    class TaggedUnreadCountCallback(
        private val cont: CancellableContinuation<Result<Int>>
    ) : UnreadCountCallback {
        override fun onResult(
            status: FreshchatCallbackStatus?,
            unreadCount: Int
        ) {
            if (cont.isActive) {
                if (status == FreshchatCallbackStatus.STATUS_SUCCESS) {
                    cont.resume(Result.Success(unreadCount))
                } else {
                    cont.resume(Result.error(Exception()))
                }
            }
        }
    }
}
