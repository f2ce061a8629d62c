/*
 * If the removed therapist's uuid matches the therapist view model's pending uuid, publishes that
 * pending selection. Any other uuid is ignored.
 */
package app.profile.therapists

/**
 * Callback — therapist removed handler.
 */
class TherapistRemovedHandler(private val fragment: ChooseTherapistFragment) :
    (String) -> Unit {
    override fun invoke(uuid: String) {
        val therapistViewModel = fragment.therapistViewModel
        if (uuid == therapistViewModel.pendingTherapistUuid) {
            therapistViewModel.publishPendingSelection()
        }
    }
}
