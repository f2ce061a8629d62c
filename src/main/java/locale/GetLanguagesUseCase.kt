/*
 * Names each supported locale in its own language, for example German as "Deutsch", and marks the
 * one equal to the current locale. Equality is exact, so "de" would not match "de_DE".
 */
package locale

import app.language.LanguageData
import net.zennorel.data.source.repositories.LanguageRepository

/**
 * The app's languages, each named in its own language, the current one selected.
 */
class GetLanguagesUseCase(private val languageRepository: LanguageRepository) {

    operator fun invoke(): List<LanguageData> {
        val current = languageRepository.currentLocale
        return languageRepository.getSupportedLocales().map { locale ->
            LanguageData(locale.getDisplayName(locale), locale, locale == current)
        }
    }
}
