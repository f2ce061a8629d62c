/*
 * Purchase event carrying only an integer error code, compared by value.
 */
package app.billing.event

data class PurchaseErrorEvent(val errorCode: Int) : PurchaseEvent()
