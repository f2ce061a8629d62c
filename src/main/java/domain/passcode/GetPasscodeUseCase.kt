/*
 * Keeps the part of the stored token before the first colon, e.g. 1234 from "1234:true". A token
 * with no colon comes back whole.
 */
package domain.passcode

import net.zennorel.data.source.repositories.ProfileRepository

class GetPasscodeUseCase(private val sessionRepository: ProfileRepository) {

    /** The stored PIN, or null while none is set. */
    operator fun invoke(): String? = sessionRepository.getToken()?.substringBefore(":")
}
