/*
 * Chooses the locale the app uses. A per-app locale set through AppCompat wins; otherwise
 * setLocale maps the given locale onto the supported list and stores the result.
 */
package net.zennorel.data.source.local

import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

class LocaleManager {

    private var systemLanguage = DEFAULT_LOCALE

    // The per-app locale when one is set, otherwise the resolved system language
    fun getLocale(): Locale =
        AppCompatDelegate.getApplicationLocales().takeIf { !it.isEmpty }?.get(0) ?: systemLanguage

    fun setLocale(target: Locale?) {
        var selected = target ?: DEFAULT_LOCALE
        // Membership uses Locale equality, so the language and country must both match: pt-PT is
        // not found here, but pt-BR is.
        if (selected !in SUPPORTED_LOCALES) {
            // For example, es-AR becomes es-419, while es-MX is not in the list and falls through
            // below.
            if (selected.language == Locale("es", "ES").language &&
                selected.country in LATAM_COUNTRIES
            ) {
                systemLanguage = Locale("es", "419")
                return
            }
            // Keeps only the language, so es-MX gives Locale("es"), and an unsupported language
            // such as fr gives the default en.
            selected = SUPPORTED_LOCALES.firstOrNull { it.language == selected.language }
                ?: DEFAULT_LOCALE
        }
        systemLanguage = selected
    }

    companion object {
        private val DEFAULT_LOCALE = Locale("en")

        private val LATAM_COUNTRIES = arrayOf("AR", "BO", "CL", "CO", "EC", "PY", "PE", "UY", "VE")

        private val SUPPORTED_LOCALES = arrayOf(
            Locale("en"),
            Locale("es"),
            Locale("es", "419"),
            Locale("pt"),
            Locale("pt", "BR")
        )

        fun getSupportedLocales() = SUPPORTED_LOCALES
    }
}
