/*
 * Mismatch state carrying the attempts left after the failed entry, which can reach 0.
 */
package ui.passcode

data class PasscodeStateMatchError(val attempts: Int) : PasscodeState()
