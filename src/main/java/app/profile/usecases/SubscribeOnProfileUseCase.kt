/*
 * Passes the repository's getUser stream straight through without switching dispatcher, so its
 * threading is whatever the repository uses.
 */
package app.profile.usecases

import net.zennorel.data.source.repositories.ProfileRepository

class SubscribeOnProfileUseCase(
    private val sessionRepository: ProfileRepository
) {

    /**
     * The cached profile, again each time it changes.
     */
    operator fun invoke() = sessionRepository.getUser()
}
