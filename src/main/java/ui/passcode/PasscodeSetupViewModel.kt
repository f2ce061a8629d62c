/*
 * Checks a PIN against the stored passcode. On a match it schedules a passcode change with that
 * same PIN, and it publishes the result through hasPasscode.
 */
package ui.passcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import domain.passcode.GetPasscodeUseCase
import domain.passcode.PasscodeManager

class PasscodeSetupViewModel(
    private val getPasscodeUseCase: GetPasscodeUseCase,
    private val passcodeManager: PasscodeManager
) : ViewModel() {

    val hasPasscode = MutableLiveData<Boolean>()

    /** A matching PIN unlocks the app. */
    fun applyPasscode(pin: String) {
        // When nothing is stored, the lookup returns null, which never equals a String, so the
        // result is false.
        val valid = pin == getPasscodeUseCase()
        if (valid) passcodeManager.schedulePasscodeChange(pin, false)
        hasPasscode.value = valid
    }
}
