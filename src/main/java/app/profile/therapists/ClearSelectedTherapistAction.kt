/*
 * Clears the selected therapist by asking the fragment's navigator to show the price dialog with
 * null.
 */
package app.profile.therapists

/**
 * Callback — clears selected therapist.
 */
class ClearSelectedTherapistAction(private val viewModel: ChooseTherapistFragment) :
    (Unit) -> Unit {
    override fun invoke(unit: Unit) {
        viewModel.navigator().showPriceDialog(null)
    }
}
