/*
 * When invoked, dismisses the fragment's bottom sheet dialog, or does nothing if no dialog is set.
 */
package garrodex.calendar

class DismissDialogFunction(private val fragment: DreamVisualizationFragment) : (Unit) -> Unit {

    override fun invoke(arg: Unit) {
        fragment.bottomSheetDialog?.dismiss()
    }

}
