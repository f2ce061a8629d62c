package app.profile.usecases

import net.zennorel.data.source.repositories.ProfileRepository

/**
 * Emits the stored user profile on every change, or null while none is stored.
 */
class SubscribeOnProfileUseCase(private val sessionRepository: ProfileRepository) {

    operator fun invoke() = sessionRepository.getUser()
}
