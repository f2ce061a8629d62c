/*
 * State published once the first PIN of a new passcode is held and awaits repetition.
 */
package ui.passcode

object PasscodeStateInitial : PasscodeState()
