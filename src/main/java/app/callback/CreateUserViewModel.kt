package app.callback

import android.net.Uri
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.Event
import app.util.State
import app.util.StateSuccess
import deeplink.DeeplinkKt
import deeplink.DeeplinkProfileRepository
import java.time.LocalDate
import events.SendEventUseCase
import user.CheckUserDataUseCase
import user.CreateUserUseCase

class CreateUserViewModel(
    val createUserUseCase: CreateUserUseCase,
    val checkUserDataUseCase: CheckUserDataUseCase,
    val getDeeplinkDataUseCase: DeeplinkProfileRepository,
    val sendEventUseCase: SendEventUseCase,
    val parseDeeplinkUseCase: DeeplinkKt
) : ViewModel() {

    companion object {
        @JvmStatic
        fun computeFormValid(vm: CreateUserViewModel): Boolean {
            val name = vm.name.value ?: ""
            val email = vm.email.value

            // An empty email counts as valid, so the field is optional.
            var isEmailValid = true
            //Не проверяем на наличие значения, поскольку проверка идет только при его вводе
            if (!email.isNullOrEmpty())
            {
                isEmailValid = vm.checkUserDataUseCase.isEmailValid(email)
            }
            // Posted on every recompute, so the error also clears once the email is fixed.
            vm.emailInvalid.j(Event(!isEmailValid))

            val referral =  vm.referralCode.value
            if (referral != null)
            {
                val referralError = vm.checkUserDataUseCase.validateReferralCode(referral)
                // A nonzero result is a string resource id; it blocks the form and is shown as an
                // error.
                if (referralError != 0) {
                    vm.errorResource.j(Event(referralError))
                    return false
                }
            }

            // No birth date yet is treated as a success holding null, so it is optional.
            val birthDate = vm.birthDate.value ?: StateSuccess<LocalDate>(null)

            return if (birthDate is StateSuccess<LocalDate>) {
                val validName = vm.checkUserDataUseCase.isNameValid(name)
                val birthDateV = birthDate.value

                (validName && isEmailValid &&
                        (birthDateV == null || birthDateV.isBefore(LocalDate.now().plusDays(1)))
                        )
            } else {
                // Any non-success birth date state, such as a parse error, makes the form invalid.
                false
            }
        }
    }

    val userCreated = MutableLiveData<Event<Unit>>()
    val errorMessage = MutableLiveData<Event<String>>()
    val errorResource = MutableLiveData<Event<Int>>()
    val emailInvalid = MutableLiveData<Event<Boolean>>()
    val createUserFailed = MutableLiveData<Event<Unit>>()

    val name = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    val birthDate = MutableLiveData<State<LocalDate>>()
    val parsedDeeplink = MutableLiveData<Event<String>>()
    val referralCode = MutableLiveData<String>()

    val formValid = MediatorLiveData<Boolean>()

    init {
        // Any change to the four fields re-runs the whole check.
        formValid.addSource(referralCode) {
            formValid.j(computeFormValid(this))
        }
        formValid.addSource(name) {
            formValid.j(computeFormValid(this))
        }
        formValid.addSource(email) {
            formValid.j(computeFormValid(this))
        }
        formValid.addSource(birthDate) {
            formValid.j(computeFormValid(this))
        }
    }

    fun handleDeeplink(uri: Uri) {
        val deeplinkData = checkUserDataUseCase.extractReferralCode(uri)
        val deeplinkError = checkUserDataUseCase.validateReferralCode(deeplinkData)
        // Zero means the code passed validation.
        if(deeplinkError == 0)
        {
            parsedDeeplink.j(Event(deeplinkData))
        }
        else
        {
            errorResource.j(Event(deeplinkError))
        }
    }
}
