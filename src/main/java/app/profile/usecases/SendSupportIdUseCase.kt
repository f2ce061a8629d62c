/*
 * Passes the restore id to the user profile repository's cancelSession and returns that call's
 * Result. Unlike its neighbours it does not switch dispatcher, so both calls run in the caller's
 * context.
 */
package app.profile.usecases

import app.di.Result
import app.dispatchers.AppDispatchers
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.UserProfileRepository

class SendSupportIdUseCase(
    private val userProfileRepository: UserProfileRepository,
    private val supportManager: FreshchatManager,
    val dispatchers: AppDispatchers
) {

    /**
     * Sends the support chat's restore id to the server; fails while support chat has none.
     */
    suspend fun sendSupportId(): Result<Unit> {
        // A missing id becomes a failure with a bare Exception that carries no message.
        val restoreId = supportManager.getRestoreId2() ?: return Result.failure(Exception())
        return userProfileRepository.cancelSession(restoreId)
    }
}
