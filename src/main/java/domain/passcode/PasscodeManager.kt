/*
 * Reads and writes the session token as a pin and a flag joined by a colon. passcodeFlow maps
 * every stored value to its part before the colon, and schedulePasscodeChange writes the whole
 * pair.
 */
package domain.passcode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import net.zennorel.data.source.repositories.ProfileRepository

/**
 * Keeps the passcode in the session store as "pin:locked". MainActivity shows the PIN dialog on
 * foreground while locked is true.
 */
class PasscodeManager(private val sessionRepository: ProfileRepository) {

    /** The PIN, or null while none is set. */
    fun passcodeFlow(): Flow<String?> = sessionRepository.observeToken().map { it?.substringBefore(":") }

    /**
     * Stores [passcode] with the locked flag [force]; a null passcode clears it.
     */
    fun schedulePasscodeChange(passcode: String?, force: Boolean) {
        // For example, "1234" with force true is stored as "1234:true", and a null passcode passes
        // null to setToken.
        sessionRepository.setToken(passcode?.let { "$it:$force" })
    }
}
