/*
 * Holds the coupon list and the outcome of applying a promo code as LiveData for a screen. The use
 * cases do the work inside viewModelScope. The list starts idle, loads once on creation and loads
 * again after any CouponAppliedEvent. applyCoupon posts a one-shot Event holding either the code
 * or the error.
 */
package app.coupons

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coupon.Coupon
import app.event.CouponAppliedEvent
import app.util.Event
import app.util.State
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import events.SubscribeOnEventsUseCase
import kotlinx.coroutines.launch
import app.di.Result
import discounts.ApplyCouponUseCase
import discounts.GetCouponsUseCase

class SubscriptionViewModel(
    private val getCouponsUseCase: GetCouponsUseCase,
    private val applyCouponUseCase: ApplyCouponUseCase,
    private val eventsUseCase: SubscribeOnEventsUseCase,
) : ViewModel() {

    /**
     * Holds StateIdle until the first load ends, then StateSuccess or StateError; removeCoupon
     * edits only a success.
     */
    val coupons = MutableLiveData<State<List<Coupon>>>()
    /**
     * Wrapped in Event so a result is handled once, not again when an observer reattaches.
     */
    val couponResult = MutableLiveData<Event<State<String>>>()

    init {
        coupons.postValue(StateIdle)
        // Runs once per ViewModel, so a recreated fragment reuses the list already loaded.
        viewModelScope.launch { getCoupons() }
        // Refresh the list whenever a coupon gets applied
        viewModelScope.launch {
            // Collects for as long as viewModelScope lives. Each CouponAppliedEvent fetches the
            // whole list again.
            eventsUseCase().collect { event ->
                when (event) {
                    is CouponAppliedEvent -> getCoupons()
                    else -> {}
                }
            }
        }
    }

    /**
     * Sets value directly, so it needs the main thread that viewModelScope runs on.
     */
    private suspend fun getCoupons() {
        // The failure keeps only the exception message, which may be null. No throwable is kept.
        when (val result = getCouponsUseCase()) {
            is Result.Failure -> coupons.value = StateError(result.exception.message, null)
            is Result.Success -> coupons.value = StateSuccess(result.data)
        }
    }

    /**
     * Each call starts a new load; loads that overlap set the list in the order they finish.
     */
    fun reloadCoupons() {
        viewModelScope.launch { getCoupons() }
    }

    fun removeCoupon(coupon: Coupon) {
        val state = coupons.value
        // Removal only applies to a loaded list. While loading or after an error it does nothing.
        if (state is StateSuccess) {
            // A copy is edited and set as a new StateSuccess, so observers see a change and the
            // old list is left untouched.
            val list = state.value.toMutableList()
            // Matches by uuid, so every entry with that uuid goes.
            list.removeAll { it.uuid == coupon.uuid }
            coupons.value = StateSuccess(list)
        }
    }

    fun applyCoupon(couponCode: String?) {
        viewModelScope.launch {
            // A null code is passed through unchanged. The !! on success relies on the use case
            // never succeeding for a null code.
            when (val result = applyCouponUseCase(couponCode)) {
                is Result.Failure -> couponResult.value = Event(StateError(result.exception.message, result.exception))
                is Result.Success -> couponResult.value = Event(StateSuccess(couponCode!!))
            }
        }
    }

    /**
     * The promo code entered on this screen, under the name its shared click listener calls.
     */
    fun subscribe(couponCode: String?) = applyCoupon(couponCode)

    /**
     * The same LiveData as coupons, not a copy.
     */
    val loadState get() = coupons
}
