package app.phone

import android.text.TextUtils
import android.view.View
import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.LoginData
import app.countries2.Country
import app.profile.PhoneProfileType
import events.TrackAnalyticsEventUseCase
import app.profile.usecases.SendPushTokenUseCase
import app.profile.usecases.SupportLanguageUseCase
import app.util.Event
import kotlinx.coroutines.launch
import net.zennorel.domain.registration.RegisterUserUseCase

class PhoneViewModel(
    val registerUserUseCase: RegisterUserUseCase,
    val openSupportUseCase: SupportLanguageUseCase,
    val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    val sendPushTokenUseCase: SendPushTokenUseCase
) : ViewModel() {

    val errorMessage = MutableLiveData<Event<String>>()
    val bannedMessage = MutableLiveData<Event<String>>()
    val loading = MutableLiveData<Boolean>()
    val isValid = MutableLiveData<Boolean>()
    val loginData = MutableLiveData<Event<LoginData>>()
    val unknownErrorEvent = MutableLiveData<Event<Boolean>>()
    val countryListEmptyEvent = MutableLiveData<Event<Boolean>>()
    val currentCountry = MutableLiveData<Country?>()
    val countryName = MutableLiveData<String?>()
    val countryCode = MutableLiveData<String?>()
    val phonePrefix = "+"
    var phoneNumber: String? = null
    val profileType: PhoneProfileType = PhoneProfileType.USER

    /**
     * Stores the raw input even when invalid, so a later country resolution can re-validate it.
     */
    fun validatePhone(phone: String) {
        phoneNumber = phone
        // Length bounds apply to the trimmed text, 4 to 15 characters, but the pattern match uses
        // the untrimmed phone. With no current country the result is always false.
        val isPhoneValid = !TextUtils.isEmpty(phone.trim()) && phone.trim().length <= 15 &&
                phone.trim().length >= 4 && Patterns.PHONE.matcher(phone).matches() &&
                currentCountry.value != null

        // Clears any pending unknown-error event on each validation.
        unknownErrorEvent.value = Event(false)
        isValid.value = isPhoneValid
    }

    /**
     * Checks the number as typed. count is the number of characters just inserted, so zero means a
     * deletion; only an insertion into text that starts with the prefix looks its country up.
     */
    fun onPhoneChanged(phone: String, count: Int) {
        validatePhone(phone)
        if (count > 0 && phone.startsWith(phonePrefix)) {
            viewModelScope.launch { getCountryFromNumber(this@PhoneViewModel, phone) }
        }
    }

    /**
     * Looks up the country of a detected ISO code; the fragment calls it once its observers are set.
     */
    fun checkIsoCode(isoCode: String) {
        loading.value = true
        viewModelScope.launch { checkIsoCode(this@PhoneViewModel, isoCode) }
    }

    /**
     * The country picked in the country picker; the number entered so far is checked again.
     */
    fun changeCountry(country: Country) {
        registerUserUseCase.country = country
        currentCountry.value = country
        // The dial code shown also follows a code typed before; the picked country replaces it
        countryCode.value = country.code
        phoneNumber?.let(::validatePhone)
    }

    /**
     * Registers the entered number; Next stays disabled until the request ends.
     */
    fun onNextClick(view: View) {
        val phone = phoneNumber ?: return
        isValid.value = false
        viewModelScope.launch { onRegisterClick(this@PhoneViewModel, phone) }
    }
}
