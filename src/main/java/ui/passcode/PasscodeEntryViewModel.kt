/*
 * Drives a PIN pad that either sets a new passcode or removes the stored one. Each submitPin call
 * reads the stored passcode first: with none stored, the first PIN is held in enteredPasscode and
 * must be entered again, and with one stored, the PIN must equal it. A match schedules the change
 * through passcodeManager, then publishes PasscodeStateMatched and a one-shot navigation event,
 * while a mismatch counts down attempts.
 */
package ui.passcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Event
import domain.passcode.GetPasscodeUseCase
import domain.passcode.PasscodeManager

class PasscodeEntryViewModel(
    private val getPasscodeUseCase: GetPasscodeUseCase,
    private val passcodeManager: PasscodeManager
) : ViewModel() {

    private var attempts = ATTEMPTS

    val state = MutableLiveData<PasscodeState>(PasscodeStateEmpty)
    val navigationEvent = MutableLiveData<Event<Unit>>()
    /**
     * Property holds code currently entered by user
     */
    var enteredPasscode = ""

    /**
     * With a passcode set, entering it removes it; otherwise a new one is entered twice.
     */
    fun submitPin(pin: String) {
        val current = getPasscodeUseCase()
        when {
            current == null && enteredPasscode.isEmpty() -> {
                enteredPasscode = pin
                state.value = PasscodeStateInitial
            }
            pin == (current ?: enteredPasscode) -> {
                // The new PIN is passed when nothing is stored, which sets it, and null is passed
                // when one is stored, which removes it.
                passcodeManager.schedulePasscodeChange(if (current == null) pin else null, false)
                state.value = PasscodeStateMatched
                navigationEvent.value = Event(Unit)
            }
            else -> {
                attempts--
                state.value = PasscodeStateMatchError(attempts)
                // After three misses the state shows 2, 1 and then 0; at 0 the counter resets to 3
                // and any held first entry is dropped, so setup starts over.
                if (attempts <= 0) {
                    attempts = ATTEMPTS
                    enteredPasscode = ""
                }
            }
        }
    }

    private companion object {
        const val ATTEMPTS = 3
    }
}
