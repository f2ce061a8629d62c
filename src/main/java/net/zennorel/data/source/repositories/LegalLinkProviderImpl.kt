/*
 * Maps a Locale to localized legal document URLs. Matching is by language first, then by region.
 * Spanish and Portuguese have a regional variant and a default, and every other language gets the
 * English page.
 */
package net.zennorel.data.source.repositories

import java.util.Locale

class LegalLinkProviderImpl() : LegalLinkProvider {
    /**
     * These locales are used only for their language and country codes in the when branches below.
     */
    private val localeEs = Locale("es")
    private val localeEsLat = Locale("es", "419")
    private val localePt = Locale("pt")
    private val localePtBr = Locale("pt", "BR")

    /**
     * Example: es-MX has language es but country MX, not 419, so it gets the Spanish default page.
     * A pt locale without BR gets the Portuguese default page.
     */
    override fun getPrivacyPolicyUrl(locale: Locale): String = when (locale.language) {
        localeEs.language -> when (locale.country) {
            localeEsLat.country -> "https://service.example/policy.lt.html"
            else -> "https://service.example/policy.es.html"
        }
        localePt.language -> when (locale.country) {
            localePtBr.country -> "https://service.example/policy.br.html"
            else -> "https://service.example/policy.pt.html"
        }
        else -> "https://service.example/policy-en.html"
    }

    /**
     * Uses the same language-then-region selection as the privacy policy.
     */
    override fun getTermsUrl(locale: Locale): String = when (locale.language) {
        localeEs.language -> when (locale.country) {
            localeEsLat.country -> "https://service.example/terms-lt.user.html"
            else -> "https://service.example/terms-es.user.html"
        }
        localePt.language -> when (locale.country) {
            localePtBr.country -> "https://service.example/terms-br.user.html"
            else -> "https://service.example/terms-pt.user.html"
        }
        else -> "https://service.example/terms-en.user.html"
    }

    override fun getSupportUrl(): String {
        val zennoRelUrl = "https://service.example/"
        // Support is served from the "my." subdomain of the site
        val zennoRelSupportUrl = StringBuilder(zennoRelUrl).insert(
            zennoRelUrl.indexOf("://") + 3, "my."
        ).append("support").toString()

        return zennoRelSupportUrl
    }
}
