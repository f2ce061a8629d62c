/*
 * Reads and writes the rate prompt's flag through UserProfileRepository: reads go through
 * isPremium and writes through setAutoRenew, and storage returns this same object.
 */
package user

import net.zennorel.data.source.repositories.UserProfileRepository

/**
 * Holds the profile repository whose stored flag decides the external rate prompt.
 */
class ShowExternalRateUseCase(private val billingRepository: UserProfileRepository)
{
    // The home rate card's "opened once" flag is this stored flag; the card reads it as its
    // storage.
    val storage get() = this

    fun isReadingViewed() = billingRepository.isPremium()

    fun setReadingViewed(viewed: Boolean) = billingRepository.setAutoRenew(viewed)
}
