/*
 * Loads one coupon by UUID and exposes it as LiveData state, alongside a deeplink event stream.
 * loadCoupon must run before getCouponDetails, because couponUuid is lateinit. Each request sets
 * the idle state at once, then posts failure or success.
 */
package app.coupons

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coupon.Coupon
import discounts.GetCouponUseCase
import discounts.SetCouponVisibilityUseCase
import app.di.Result
import app.util.Event
import app.util.State
import app.util.StateError
import app.util.StateIdle
import app.util.StateSuccess
import kotlinx.coroutines.launch

class CouponViewModel(
    private val getCouponUseCase: GetCouponUseCase,
    private val setCouponVisibilityUseCase: SetCouponVisibilityUseCase,
) : ViewModel() {
    lateinit var couponUuid: String

    val couponState = MutableLiveData<State<Coupon>>()

    val deeplinkEvent = MutableLiveData<Event<String>>()

    fun loadCoupon(uuid: String) {
        couponUuid = uuid
        getCouponDetails()
    }

    fun getCouponDetails() {
        // Set synchronously so observers show the loader immediately. Overlapping requests post in
        // the order they finish, and the last one wins.
        couponState.value = StateIdle

        viewModelScope.launch {
            when (val coupon = getCouponUseCase.getCoupon(couponUuid)) {
                is Result.Failure -> couponState.postValue(StateError(coupon.exception.message, coupon.exception))
                is Result.Success -> couponState.postValue(StateSuccess(coupon.value))
            }
        }
    }
}
