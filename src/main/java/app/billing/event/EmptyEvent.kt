/*
 * Singleton purchase event carrying no data; all references share one instance.
 */
package app.billing.event

object EmptyEvent : PurchaseEvent()
