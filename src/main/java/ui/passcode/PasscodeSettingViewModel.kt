/*
 * Turns the passcode flow from passcodeManager into a LiveData Boolean, collecting it in
 * viewModelScope for as long as the view model lives.
 */
package ui.passcode

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import domain.passcode.ObservePasscodeUseCase
import kotlinx.coroutines.launch

class PasscodeSettingViewModel(
    private val observePasscodeUseCase: ObservePasscodeUseCase
) : ViewModel() {

    val hasPasscode = MutableLiveData<Boolean>()

    init {
        viewModelScope.launch {
            observePasscodeUseCase.passcodeManager.passcodeFlow().collect {
                // A null passcode maps to false, and any stored value maps to true.
                hasPasscode.value = (it != null)
            }
        }
    }
}
