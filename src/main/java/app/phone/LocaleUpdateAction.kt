package app.phone

import java.util.Locale

class LocaleUpdateAction(
    private val fragment: PhoneEntryFragment
) : () -> Unit {

    /**
     * Support opens in the locale current at click time, read fresh on each call.
     */
    override fun invoke() {
        val useCase = fragment.viewModel.openSupportUseCase
        val locale: Locale = useCase.localeProvider.currentLocale()
        useCase.supportLauncher.openSupport(locale)
    }
}
