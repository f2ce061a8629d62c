/*
 * Purchase event wrapping a list of billing library Purchase objects.
 */
package app.billing.event

import com.android.billingclient.api.Purchase

data class PurchasesUpdatedEvent(
  val purchases: List<Purchase>
) : PurchaseEvent()
