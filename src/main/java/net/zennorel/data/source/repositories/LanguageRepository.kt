/*
 * Declares language settings: sending the chosen locale to the server, reading and setting the app
 * locale, and listing the device locale and the supported locales.
 */
package net.zennorel.data.source.repositories

import java.util.Locale
import app.di.Result as Resource

interface LanguageRepository {
    suspend fun updateLanguage(locale: Locale): Resource<Unit>
    val currentLocale: Locale
    fun setLocale(locale: Locale?)
    fun getDeviceLocale(): Locale?
    fun getSupportedLocales(): Array<Locale>
}
