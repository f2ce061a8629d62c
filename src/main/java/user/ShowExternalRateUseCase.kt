package user

import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Holds the profile repository whose stored flag decides the external rate prompt.
 */
class ShowExternalRateUseCase(private val billingRepository: UserProfileRepository)
