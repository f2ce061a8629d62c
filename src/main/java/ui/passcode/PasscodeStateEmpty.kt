package ui.passcode

/**
 * Initial value of the passcode entry state
 */
object PasscodeStateEmpty : PasscodeState()
