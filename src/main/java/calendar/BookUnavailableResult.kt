/*
 * Booking result subtype with one shared Instance for callers to reuse.
 */
package calendar

class BookUnavailableResult : BookResult() {
    companion object {
        val Instance = BookUnavailableResult()
    }
}
