/*
 * Moves the repository's coupon lookup onto the IO dispatcher and returns its Result unchanged, a
 * null expert id included.
 */
package discounts

import app.coupon.Coupon
import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.CouponsRepository

/**
 * The coupon applied for the given therapist (or in general for null); Success(null) when none.
 */
class GetAppliedCouponUseCase(
    private val userRepository: CouponsRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend fun getAppliedCoupon(expertUuid: String?): Result<Coupon?> = withContext(appDispatchers.io()) {
        userRepository.getCouponOrNull(expertUuid)
    }
}
