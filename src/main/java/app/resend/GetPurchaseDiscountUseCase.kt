/*
 * Reads the stored purchase discount and checks it for expiry and use. An expired discount is also
 * written back as used, through selectChat, which is the repository's save call here.
 */
package app.resend

import billing.model.PurchaseDiscountData as PurchaseDiscount
import extensions.DateTimeUtils
import net.zennorel.data.source.repositories.BillingRepository

class GetPurchaseDiscountUseCase(val billingRepository: BillingRepository) {
    /**
     * Returns the stored discount only while it is unexpired and unused, otherwise null.
     */
    fun getActiveSession(): PurchaseDiscount? {
        var purchaseDiscount = billingRepository.getSession()
        if (purchaseDiscount != null) {
            // expirationDate is converted with DateTimeUtils.toLocalTime and compared with the
            // device's local now. isBefore is strict, so a discount that expires exactly now still
            // counts as active.
            if (DateTimeUtils
                    .toLocalTime(purchaseDiscount.expirationDate)
                    .isBefore(java.time.LocalDateTime.now())
                || purchaseDiscount.used
            ) {
                // An expired discount not yet marked used is saved back as used, so the stored
                // state shows it no longer applies.
                if (!purchaseDiscount.used) {
                    billingRepository.selectChat(
                        PurchaseDiscount(
                            purchaseDiscount.promoId,
                            purchaseDiscount.expirationDate, true
                        )
                    )
                }
                // A discount already marked used is dropped without a write. Storage therefore
                // changes at most once per discount: the first call after it expires.
                purchaseDiscount = null
            }
        }
        return purchaseDiscount
    }

}
