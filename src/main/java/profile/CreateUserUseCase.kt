/*
 * Creates a new user by passing the nickname, optional email, age group, birth date and marketing
 * consent to the repository's updateProfile on the dispatcher exposed as ui.
 */
package profile

import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.UserProfileRepository
import java.time.LocalDate

/**
 * Use case is responsible for creating new user
 */
class CreateUserUseCase(
    private val userProfileRepository: UserProfileRepository,
    private val schedulerProvider: AppDispatchers,
) {

    /**
     * Returns whatever updateProfile returns, and null fields are forwarded unchanged.
     */
    suspend fun createUser(
        nickname: String,
        email: String?,
        ageGroup: String?,
        birthDate: LocalDate?,
        wantMarketing: Boolean,
    ) = withContext(schedulerProvider.ui) {
        userProfileRepository.updateProfile(
            nickname = nickname,
            email = email,
            ageGroup = ageGroup,
            birthDate = birthDate,
            wantMarketing = wantMarketing,
        )
    }
}
