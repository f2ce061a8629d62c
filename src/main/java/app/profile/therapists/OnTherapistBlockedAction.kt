/*
 * Asks the view model to open the chat only when the given uuid matches this profile's therapist.
 */
package app.profile.therapists

class OnTherapistBlockedAction(private val fragment: TherapistProfileFragment) : Function1<String, Unit> {
    override fun invoke(therapistUuid: String) {
        if (therapistUuid == fragment.profileViewModel.therapistUuid) {
            fragment.profileViewModel.openChatIfAllowed()
        }
    }
}
