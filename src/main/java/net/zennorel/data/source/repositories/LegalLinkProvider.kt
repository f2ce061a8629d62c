/*
 * Supplies privacy policy and terms URLs chosen by locale, plus one support URL.
 */
package net.zennorel.data.source.repositories

import java.util.Locale

interface LegalLinkProvider {
    fun getPrivacyPolicyUrl(locale: Locale): String

    fun getTermsUrl(locale: Locale): String

    fun getSupportUrl(): String
}
