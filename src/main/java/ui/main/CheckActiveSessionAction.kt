/*
 * Fetches the active session and decides which coupon dialog event to post. An active paid session
 * posts a null payload with false. Otherwise a push message, if one was given, is turned into a
 * notification payload and posted with true.
 */
package ui.main

import app.booking.ActiveSession
import app.chat.model.SessionType
import push.PushMessage
import app.di.Result
import app.util.Event
import push.PushNotificationPayload

internal class CheckActiveSessionAction(private val viewModel: MainViewModel, private val pushData: PushMessage?) {

    suspend fun run() {
        // A failed lookup posts nothing, and so does a session that is not paid when no push
        // message was given.
        val response = viewModel.getActiveSessionUseCase.getActiveSession()
        if (response is Result.Success) {
            val session: ActiveSession = response.data
            if (session.active && session.type == SessionType.PAID) {
                viewModel.couponDialogEvents.setValue(
                    Event(Pair(null, false))
                )
            } else {
                pushData?.let {
                    // A missing title or body becomes an empty string, while a missing image URL
                    // stays null.
                    val title = pushData.data["EXTRA_TITLE"] as String? ?: ""
                    val body = pushData.data["EXTRA_BODY"] as String? ?: ""
                    val imageUrl = pushData.data["EXTRA_IMAGE_URL"] as String?
                    val payload = PushNotificationPayload(body, title, it, imageUrl = imageUrl)
                    viewModel.couponDialogEvents.setValue(
                        Event(Pair(payload, true))
                    )
                }
            }
        }
    }
}
