/*
 * Loads the billing offering for the product type's id and, on success, maps the result to just
 * its packages.
 */
package app.usecase

import app.dispatchers.AppDispatchers
import net.zennorel.data.source.repositories.BillingRepository

class GetDreamImageProductUseCase(val billingRepository: BillingRepository, val schedulerProvider: AppDispatchers) {

    suspend fun getDreamImageProduct(productInput: ImageProductType) =
        billingRepository.loadChats(productInput.productId, false).mapSuccess { it.packages }
}
