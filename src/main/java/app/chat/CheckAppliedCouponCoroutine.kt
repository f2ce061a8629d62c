package app.chat

import app.coupon.Coupon
import app.di.Result

// Body of the coroutine started by checkAppliedCoupon.
suspend fun ChatViewModel.checkAppliedCouponCoroutine() {
    val chat = getChatUseCase.chat
    val couponName = chat?.opponentProfile?.name
    val result = getAppliedCouponUseCase.execute(couponName)
    // Failed results keep the current coupon; a null chat still queries with a null name.
    if (result is Result.Success) {
        getChatUseCase.coupon = result.data as Coupon?
        updateAppliedCoupon()
    }
}
