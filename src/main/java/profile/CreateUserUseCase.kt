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
     * Runs updateProfile on the ui dispatcher and returns its result unchanged.
     */
    suspend fun createUser(
        email: String,
        nickname: String,
        password: String,
        birthDate: LocalDate,
        isWorkerAccount: Boolean,
    ) = withContext(schedulerProvider.ui) {
        userProfileRepository.updateProfile(
            email = email,
            nickname = nickname,
            password = password,
            birthDate = birthDate,
            isWorkerAccount = isWorkerAccount,
        )
    }
}
