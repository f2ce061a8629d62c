/*
 * observeConnection streams UserProfileRepository.observeAutoRenew, and invoking the use case with
 * a Boolean stores that value through setPromoActive.
 */
package user

import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Whether the rate-us prompt is to be shown, on every change of the stored flag.
 */
class ShowReviewUseCase(private val billingRepository: UserProfileRepository) {

    fun observeConnection() = billingRepository.observeAutoRenew()

    // The flag observeConnection reads (setAutoRenew keeps the rate card's "opened once" flag)
    operator fun invoke(show: Boolean) = billingRepository.setPromoActive(show)
}
