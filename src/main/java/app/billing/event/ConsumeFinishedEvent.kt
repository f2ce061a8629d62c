/*
 * Data class event pairing a token string with an integer result.
 */
package app.billing.event

data class ConsumeFinishedEvent(val token: String, val result: Int) :
  PurchaseEvent()
