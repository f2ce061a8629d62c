/*
 * Booking result subtype whose Nothing? field timeSlotsMonth can only hold null.
 */
package calendar

data class BookRegularResult(
    val timeSlotsMonth: Nothing? = null,
) : BookResult()
