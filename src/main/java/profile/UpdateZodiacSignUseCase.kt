/*
 * Runs on the IO dispatcher. It first loads the profile through getProfile and then, only on
 * success, passes the data to recordSession.
 */
package profile

import app.di.Result
import app.dispatchers.AppDispatchers
import app.horoscope.model.ZodiacSign
import java.time.LocalDateTime
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Saves the user's birth date and time with its zodiac sign; nickname and e-mail are sent again
 * as the cached profile holds them.
 */
class UpdateZodiacSignUseCase(
    private val userProfileRepository: UserProfileRepository,
    private val appDispatchers: AppDispatchers
) {

    suspend operator fun invoke(zodiacSign: ZodiacSign, dateTimeOfBirth: LocalDateTime): Result<Unit> =
        withContext(appDispatchers.io()) {
            // The arguments are, in order: the nickname or an empty string, the e-mail, the sign's
            // id and the birth date-time.
            userProfileRepository.getProfile().onSuccess { profile ->
                userProfileRepository.recordSession(profile.nickname.orEmpty(), profile.email, zodiacSign.id, dateTimeOfBirth)
            }
        }
}
