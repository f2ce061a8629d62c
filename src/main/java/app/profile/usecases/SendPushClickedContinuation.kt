/*
 * Implements a suspend function type, so it can be passed wherever a block taking a CoroutineScope
 * is expected. The scope is ignored, and only the captured push id is sent.
 */
package app.profile.usecases

import kotlinx.coroutines.CoroutineScope

/**
 * The push-click report as a coroutine body.
 */
class SendPushClickedContinuation(
    private val useCase: SendPushClickedUseCase,
    private val pushId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        useCase.sendPushClicked(pushId)
    }
}
