package discounts

import app.coupon.Coupon
import app.di.Result
import app.dispatchers.AppDispatchers
import kotlinx.coroutines.withContext
import net.zennorel.data.source.repositories.CouponsRepository

class GetCouponsUseCase(
    private val userRepository: CouponsRepository,
    private val appDispatchers: AppDispatchers
) {
    suspend operator fun invoke(): Result<List<Coupon>> = withContext(appDispatchers.io()) {
        userRepository.getCoupons()
    }
}
