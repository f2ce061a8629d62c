package ui.passcode

/**
 * The state of the passcode screen.
 */
sealed class PasscodeState
