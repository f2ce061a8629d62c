/*
 * Four slot states, plain constants carrying no data of their own.
 */
package app.booking

enum class SlotStatus {
    BOOKED,
    ACCEPTED,
    CANCELED,
    STUBBED
}
