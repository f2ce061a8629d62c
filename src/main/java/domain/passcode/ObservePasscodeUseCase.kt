/*
 * Builds one PasscodeManager over the repository at construction and exposes it.
 */
package domain.passcode

import net.zennorel.data.source.repositories.ProfileRepository

class ObservePasscodeUseCase(sessionRepository: ProfileRepository) {

    val passcodeManager = PasscodeManager(sessionRepository)
}
