/*
 * Callable that runs the view model's support-language use case when invoked.
 */
package app.phone

class LocaleUpdateAction(
    private val fragment: PhoneEntryFragment
) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.openSupportUseCase()
    }
}
