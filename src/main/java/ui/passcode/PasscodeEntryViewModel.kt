package ui.passcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Event
import domain.passcode.GetPasscodeUseCase
import domain.passcode.PasscodeManager

class PasscodeEntryViewModel(
    private val getPasscodeUseCase: GetPasscodeUseCase,
    private val setPasscodeUseCase: PasscodeManager
) : ViewModel() {

    /**
     * State starts at PasscodeStateEmpty, so observers get a value before any digit is entered.
     */
    val state = MutableLiveData<PasscodeState>(PasscodeStateEmpty)
    val navigationEvent = MutableLiveData<Event<Unit>>()
    /**
     * Property holds code currently entered by user
     */
    var enteredPasscode = ""
}
