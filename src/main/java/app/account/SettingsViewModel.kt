/*
 * Drives the account tab: loadAccount fetches the profile, then the balance, coupons and support
 * unread count in one coroutine, while two init collectors keep the balance and coupon count
 * current from socket and app events. The profile held in currentPlan decides whether a balance is
 * shown as money or minutes, so its load has to come before the balance load. Failures of the
 * profile and logout calls surface as one-shot errorEvent messages; the other loads fail silently
 * and keep their last values.
 */
package app.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.Result
import app.event.CouponAppliedEvent
import app.model.BalanceType
import app.model.UserProfile
import app.profile.usecases.GetSupportUnreadCountUseCase
import app.profile.usecases.LogoutUseCase
import app.profile.usecases.SupportLanguageUseCase
import app.resend.GetBalanceUseCase
import app.booking.SessionCount
import app.util.Event
import discounts.GetCouponsUseCase
import events.SubscribeOnEventsUseCase
import kotlinx.coroutines.launch
import profile.GetProfileUseCase
import socket.ListenToSocketUseCase

/**
 * The account tab: the profile card, the balance, the support and coupon badges, and logout.
 */
class SettingsViewModel(
    private val getProfileUseCase: GetProfileUseCase,
    val languageSettings: SupportLanguageUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val balanceUseCase: GetBalanceUseCase,
    private val listenToSocketUseCase: ListenToSocketUseCase,
    private val getSupportUnreadCountUseCase: GetSupportUnreadCountUseCase,
    private val getCouponsUseCase: GetCouponsUseCase,
    private val subscribeOnEventsUseCase: SubscribeOnEventsUseCase
) : ViewModel() {

    /**
     * Read by showBalance; until the first successful profile load it is null, and every balance
     * is then shown in minutes.
     */
    val currentPlan = MutableLiveData<UserProfile>()
    // The balance, in minutes or in money as the profile counts it
    val supportUnreadState = MutableLiveData<Balance>()
    val supportUnreadCount = MutableLiveData<Int>()
    val couponCount = MutableLiveData<Int>()
    val errorEvent = MutableLiveData<Event<String>>()
    val logoutEvent = MutableLiveData<Event<Unit>>()

    init {
        // The socket reports the new balance after each purchase or session.
        viewModelScope.launch {
            // Only SessionCount events are used; every other socket event passes through without
            // effect.
            listenToSocketUseCase().collect { event ->
                if (event is SessionCount) showBalance(event.count, event.amount)
            }
        }
        viewModelScope.launch {
            // A coupon applied anywhere in the app refreshes couponCount.
            subscribeOnEventsUseCase().collect { event ->
                if (event is CouponAppliedEvent) loadCoupons()
            }
        }
    }

    /**
     * A failed profile load does not stop the rest: the balance, coupons and unread count still
     * load, one after another.
     */
    fun loadAccount() {
        viewModelScope.launch {
            when (val result = getProfileUseCase.getProfile()) {
                is Result.Success -> currentPlan.value = result.data
                is Result.Failure -> result.exception.message?.let { errorEvent.value = Event(it) }
            }
            val balance = balanceUseCase.getBalance()
            // A failed balance request leaves the previous balance in place and posts no error.
            if (balance is Result.Success) showBalance(balance.data.count, balance.data.amount)
            loadCoupons()
            loadSupportUnreadCount()
        }
    }

    fun onMessageCountChanged() {
        viewModelScope.launch { loadSupportUnreadCount() }
    }

    fun logout() {
        viewModelScope.launch {
            // logoutEvent fires only on success; a failure with no message shows nothing.
            when (val result = logoutUseCase.logout()) {
                is Result.Success -> logoutEvent.value = Event(Unit)
                is Result.Failure -> result.exception.message?.let { errorEvent.value = Event(it) }
            }
        }
    }

    /**
     * For example, with a CURRENCY profile, count 30 and amount 12.5 give BalanceCurrency(12.5);
     * any other or missing balance type gives BalanceMinute(30).
     */
    private fun showBalance(count: Int, amount: Float) {
        supportUnreadState.value = if (currentPlan.value?.balanceType == BalanceType.CURRENCY) {
            BalanceCurrency(amount)
        } else {
            BalanceMinute(count)
        }
    }

    // A failed request keeps the badges as they are.
    private suspend fun loadCoupons() {
        val result = getCouponsUseCase()
        if (result is Result.Success) couponCount.value = result.data.size
    }

    private suspend fun loadSupportUnreadCount() {
        val result = getSupportUnreadCountUseCase()
        if (result is Result.Success) supportUnreadCount.value = result.data
    }
}
