/*
 * Calls the navigator's showPriceDialog with null and ignores its Unit argument.
 */
package app.profile.therapists

class ClearErrorAction(private val fragment: TherapistProfileFragment) : Function1<Unit, Unit> {
    override fun invoke(p1: Unit) {
        fragment.navigator.showPriceDialog(null)
    }
}
