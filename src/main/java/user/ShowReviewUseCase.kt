package user

import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Whether the rate-us prompt is to be shown, on every change of the stored flag.
 */
class ShowReviewUseCase(private val billingRepository: UserProfileRepository) {

    fun observeConnection() = billingRepository.observeAutoRenew()
}
