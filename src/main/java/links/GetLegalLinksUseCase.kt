/*
 * Reads the current locale on every call, so a language change applies to the next link. The
 * support link is requested without any locale.
 */
package links

import net.zennorel.data.source.repositories.LanguageRepository
import net.zennorel.data.source.repositories.LegalLinkProvider

/**
 * The legal pages in the app's current language.
 */
class GetLegalLinksUseCase(
    private val legalLinkProvider: LegalLinkProvider,
    private val languageRepository: LanguageRepository
) {
    fun getTermsUrl(): String = legalLinkProvider.getTermsUrl(languageRepository.currentLocale)

    fun getPrivacyPolicyUrl(): String = legalLinkProvider.getPrivacyPolicyUrl(languageRepository.currentLocale)

    fun getSupportUrl(): String = legalLinkProvider.getSupportUrl()
}
