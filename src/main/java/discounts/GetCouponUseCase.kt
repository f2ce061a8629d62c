/*
 * Fetches one coupon by uuid on the IO dispatcher and returns the repository's Result unchanged,
 * failures included.
 */
package discounts

import app.coupon.Coupon
import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.CouponsRepository

class GetCouponUseCase(
    private val userRepository: CouponsRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend fun getCoupon(uuid: String): Result<Coupon> = withContext(appDispatchers.io()) {
        userRepository.getCoupon(uuid)
    }
}
