/*
 * Updates the user's profile in up to three repository calls: getProfile reads the current state,
 * deleteSession may remove the old avatar, and createProfile sends the new values. That first read
 * decides which zodiac id is sent and whether the avatar is deleted. Failures come back as Result
 * values, and one server status is rewritten into a plain message.
 */
package profile

import app.dispatchers.AppDispatchers
import app.model.UserProfile
import net.zennorel.data.source.repositories.UserProfileRepository
import app.response.ApiError as ErrorResponse
import app.di.Result
import retrofit2.HttpException
import app.util.RetrofitUtils
import java.time.LocalDate

/**
 * Use case is responsible for update user
 */
class UpdateUserUseCase(
    private val userProfileRepository: UserProfileRepository,
    val dispatcher: AppDispatchers
) {

    suspend fun updateUser(
        birthday: LocalDate?,
        avatarUrl: String?,
        nickname: String,
        email: String?,
        emailOptIn: Boolean?
    ): Result<Unit> {
        // Stays null when getProfile fails, so the update then sends no zodiac and deletes no
        // avatar.
        var sessionZodiac: Int? = null
        val networkResult = userProfileRepository.getProfile()

        if (networkResult is Result.Success) {
            val userProfile = networkResult.value
            val existingBirthDate: LocalDate? = userProfile.birthday?.toLocalDate()
            // The stored zodiac id is reused only when the birth date is unchanged, for example
            // both null or both the same day. A new or cleared birthday sends null.
            sessionZodiac = if (existingBirthDate == birthday) {
                userProfile.zodiac?.id
            } else {
                null
            }
            val existingAvatarUrl = userProfile.avatarUrl

            // A null avatar with an existing avatar calls deleteSession with that URL first. A
            // failed delete returns before createProfile.
            if (avatarUrl == null && existingAvatarUrl != null) {
                val deleteResult = userProfileRepository.deleteSession(existingAvatarUrl)
                if (deleteResult is Result.Failure) {
                    return deleteResult
                }
            }
        }

        val result = userProfileRepository.createProfile(
            nickname, email, avatarUrl, birthday, sessionZodiac, emailOptIn
        )

        when (result) {
            is Result.Success -> {
                return result
            }
            is Result.Failure -> {
                val throwable = result.exception
                if (throwable is HttpException) {
                    val response = throwable.response()
                    val error: ErrorResponse? = RetrofitUtils
                        .parseResponse(response?.errorBody())
                    // Server error status 3109 is reported with the server's own message
                    if (error != null && error.status == 3109) {
                        return Result.error(Exception(error.detail))
                    }
                }
                // Failures that are not HTTP errors, bodies that cannot be parsed and any other
                // status all return the original failure.
                return result
            }
        }

    }
}
