/*
 * State published when the PIN matches and the passcode change has been scheduled.
 */
package ui.passcode

object PasscodeStateMatched : PasscodeState()
