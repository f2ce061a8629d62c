/*
 * Registers a phone number through the repository using a country chosen beforehand, and on
 * success remembers the phone. HTTP failures are turned into messages from the parsed error body.
 * Status 3102 returns AccountBannedException at once, and any other parsed error becomes a plain
 * Exception. A failure that is not HTTP, or whose body cannot be parsed, is returned unchanged.
 */
package net.zennorel.domain.registration

import app.auth.LoginData
import app.countries2.Country
import app.di.Result
import app.dispatchers.AppDispatchers
import app.util.RetrofitUtils
import net.zennorel.data.model.exception.AccountBannedException
import net.zennorel.data.source.repositories.RegistrationRepository
import retrofit2.HttpException

class RegisterUserUseCase(val registrationRepository: RegistrationRepository, val schedulerProvider: AppDispatchers) {
    var countries: List<Country> = ArrayList()
    /**
     * Set by checkIsoCode or getCountriesFromNumber; must be set before registerUser is called.
     */
    var country: Country? = null
    var lastRegisteredPhone: String? = null

    suspend fun registerUser(phone: String): Result<LoginData> {
        // country!! throws NullPointerException if no country was set beforehand.
        var registerResult = registrationRepository.updateProfile(country!!, phone)
        when (registerResult) {
            is Result.Success -> {
                // lastRegisteredPhone changes only on success, so after a failure it keeps the
                // previous value.
                lastRegisteredPhone = phone
            }
            is Result.Failure -> {
                val exception = registerResult.exception
                if (exception is HttpException) {
                    val apiError = RetrofitUtils.parseResponse(exception.response()?.errorBody())
                    if (apiError != null) {
                        // 3102: the account is banned
                        if (apiError.status == 3102) {
                            // A null detailMessage gives the banned exception an empty message.
                            return Result.failure(
                                AccountBannedException(
                                    apiError.detailMessage ?: ""
                                )
                            )
                        } else {
                            // detail is used when detailMessage is null or empty; for example, a
                            // detailMessage of "" falls back to detail.
                            registerResult = Result.failure(
                                Exception(
                                    if (apiError.detailMessage != null && apiError.detailMessage.isNotEmpty()) {
                                        apiError.detailMessage
                                    } else {
                                        apiError.detail
                                    }
                                )
                            )
                        }
                    }
                }
            }
        }
        return registerResult
    }
}
