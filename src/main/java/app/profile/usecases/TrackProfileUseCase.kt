/*
 * Ties a profile to the stored user uuid in two places: support chat receives the whole profile,
 * and Sentry receives a user whose id is that uuid.
 */
package app.profile.usecases

import analytics.AnalyticsErrorLogger
import app.model.UserProfile
import io.sentry.Sentry
import io.sentry.protocol.User
import net.zennorel.data.source.remote.FreshchatManager
import net.zennorel.data.source.repositories.ProfileRepository

class TrackProfileUseCase(
    private val sessionRepository: ProfileRepository,
    private val freshchatManager: FreshchatManager,
    private val analyticsErrorLogger: AnalyticsErrorLogger
) {

    /**
     * Hands the profile to support chat and ties later error reports to the user; without a
     * stored user uuid nothing is tracked.
     */
    operator fun invoke(profile: UserProfile) {
        // The uuid comes from the repository's stored username. When it is null, the method
        // returns before either call, so support chat and Sentry both keep their previous state.
        val uuid = sessionRepository.getUsername() ?: return
        freshchatManager.updateUserProfile(uuid, profile)
        // Only the id is set, so the user attached to Sentry reports has no other fields.
        Sentry.setUser(User().apply { id = uuid })
    }
}
