/*
 * Forwards a therapist uuid to analysisViewModel.onStartChatClick of the HomeFragment, as a plain
 * Kotlin function value.
 */
package app.home

/**
 * A session booked with a therapist opens the chat with that therapist, as starting a chat does.
 */
class AddCouponCallback(private val fragment: HomeFragment) : Function1<String, Unit> {
    override fun invoke(therapistUuid: String) {
        fragment.analysisViewModel.onStartChatClick(therapistUuid)
    }
}
