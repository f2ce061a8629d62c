/*
 * Fetches the applied coupon keyed by the current opponent's uuid and, on success, stores it on
 * observeChatUseCase before updateAppliedCoupon runs. Any other result leaves the stored coupon as
 * it was.
 */
package app.chat

import app.coupon.Coupon
import app.di.Result

// Body of the coroutine started by checkAppliedCoupon.
suspend fun ChatViewModel.checkAppliedCouponCoroutine() {
    val chat = observeChatUseCase.currentChat
    val couponName = chat?.opponentProfile?.uuid
    val result = getAppliedCouponUseCase.getAppliedCoupon(couponName)
    if (result is Result.Success) {
        observeChatUseCase.coupon = result.data as Coupon?
        updateAppliedCoupon()
    }
}
