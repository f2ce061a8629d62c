package app.phone

import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.A_2
import androidx.lifecycle.ViewModel
import app.auth.LoginData
import app.countries2.Country
import app.profile.PhoneProfileType
import app.registration.usecase.RegistrationState
import tracking.TrackAnalyticsEventUseCase
import app.profile.usecases.SendPushTokenUseCase
import app.profile.usecases.SupportLanguageUseCase
import app.util.Event

class PhoneViewModel(
    val registerUserUseCase: RegistrationState,
    val openSupportUseCase: SupportLanguageUseCase,
    val trackAnalyticsEventUseCase: TrackAnalyticsEventUseCase,
    val sendPushTokenUseCase: SendPushTokenUseCase
) : ViewModel() {

    val errorMessage = A_2<Event<String>>()
    val bannedMessage = A_2<Event<String>>()
    val loading = A_2<Boolean>()
    val isValid = A_2<Boolean>()
    val loginData = A_2<Event<LoginData>>()
    val unknownErrorEvent = A_2<Event<Boolean>>()
    val countryListEmptyEvent = A_2<Event<Boolean>>()
    val currentCountry = A_2<Country?>()
    val countryName = A_2<String?>()
    val countryCode = A_2<String?>()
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
                currentCountry.d() != null

        // Clears any pending unknown-error event on each validation.
        unknownErrorEvent.j(Event(false))
        isValid.j(isPhoneValid)
    }
}
